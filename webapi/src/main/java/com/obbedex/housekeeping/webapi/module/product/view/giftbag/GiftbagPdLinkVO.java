/*
 * Carries one goods entry of a gift bag between the web layer and GiftbagPdLinkEntity. Money and
 * ratio fields are Doubles here and whole hundredths in the entity: the constructor divides by
 * 100, while toEntity and update multiply by 100 and round. Null handling differs by field and by
 * direction, so a round trip does not always give back the same value.
 */
package com.obbedex.housekeeping.webapi.module.product.view.giftbag;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsPriceVO;

/**
 * 礼包和商品之间的关联关系
 */
public class GiftbagPdLinkVO {
    /**主键*/
    private Long id;
    /**礼包Id*/
    private Long giftBagId;
    /**商品Id*/
    private Long goodsId;
    /**商品类型*/
    private Integer goodsType;
    /**商品名称*/
    private String goodsName;
    /**价格策略*/
    private Integer pricePolicy;
    /**单位*/
    private String perunit;
    /**规格*/
    private String specs;
    /**次数*/
    private Integer times;
    /**最低价值(元)*/
    private Double minGoodsValue;
    /**售价(元)*/
    private Double price;
    /**佣金比例*/
    private Double commissionRatio;

    /**原本的单价*/
    private GoodsPriceVO oldPrice;

    public GiftbagPdLinkVO() {
    }

    /**
     * Copies the entity and turns hundredths into decimals, so a stored price of 1250 becomes 12.5
     * and a commission of 15 becomes 0.15. A null minGoodsValue or price stays null, but a null
     * commission becomes 0.0, so the VO never holds a null ratio after this constructor.
     */
    public GiftbagPdLinkVO(GiftbagPdLinkEntity entity) {
        this.id = entity.getId();
        this.giftBagId = entity.getGiftBagId();
        this.goodsId = entity.getGoodsId();
        this.goodsType = entity.getGoodsType();
        this.goodsName = entity.getGoodsName();
        this.pricePolicy = entity.getPricePolicy();
        this.perunit = entity.getPerunit();
        this.specs = entity.getSpecs();
        this.times = entity.getTimes();
        this.minGoodsValue = entity.getMinGoodsValue()==null? null: entity.getMinGoodsValue()*1.0 / 100;
        this.price = entity.getPrice() == null? null: entity.getPrice()*1.0 / 100;
        this.commissionRatio = entity.getCommissionRatio() == null? 0d: entity.getCommissionRatio()*1.0 / 100;
    }

    /**
     * Builds a new entity with the values scaled back, so 12.5 becomes Math.round(1250.0) = 1250.
     * A null minGoodsValue is stored as 1 and a null commission as 0, while a null price stays
     * null. goodsName and oldPrice are not written.
     */
    public GiftbagPdLinkEntity toEntity() {
        GiftbagPdLinkEntity entity = new GiftbagPdLinkEntity();
        entity.setId(this.id);
        entity.setGiftBagId(this.giftBagId);
        entity.setGoodsId(this.goodsId);
        entity.setGoodsType(this.goodsType);
        entity.setPricePolicy(this.pricePolicy);
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setTimes(this.times);
        // Math.round gives a long, and the cast narrows it to int, so amounts beyond the int range
        // in hundredths do not keep their value.
        entity.setMinGoodsValue(this.minGoodsValue==null?1: (int)Math.round(this.minGoodsValue * 100));
        entity.setPrice(this.price==null?null: (int)(Math.round(price * 100)));
        entity.setCommissionRatio(this.commissionRatio==null?0: (int)(Math.round(commissionRatio * 100)));
        return entity;

    }

    /**
     * Writes the editable fields over an existing entity, and a null entity is ignored. Unlike
     * toEntity, a null minGoodsValue is written as null here, while commission still falls back to
     * 0. id, giftBagId, goodsId, goodsType and goodsName are left untouched, so an edit cannot
     * move the entry to another bag or to other goods.
     */
    public void update(GiftbagPdLinkEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setPricePolicy(this.pricePolicy);
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setTimes(this.times);
        entity.setMinGoodsValue(this.minGoodsValue==null?null: (int)(Math.round(this.minGoodsValue * 100)));
        entity.setPrice(this.price==null?null: (int)(Math.round(price * 100)));
        entity.setCommissionRatio(this.commissionRatio==null?0: (int)(Math.round(commissionRatio * 100)));
    }

    /**
     * A null price leaves oldPrice as it was instead of clearing it.
     */
    public void copyOldPrice(GoodsPriceEntity price) {
        if (price == null) {
            return;
        }
        this.oldPrice = new GoodsPriceVO(price);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGiftBagId() {
        return giftBagId;
    }

    public void setGiftBagId(Long giftBagId) {
        this.giftBagId = giftBagId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Double getMinGoodsValue() {
        return minGoodsValue;
    }

    public void setMinGoodsValue(Double minGoodsValue) {
        this.minGoodsValue = minGoodsValue;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Double commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public GoodsPriceVO getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(GoodsPriceVO oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }
}
