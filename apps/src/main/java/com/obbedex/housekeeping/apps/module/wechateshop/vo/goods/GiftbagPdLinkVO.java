/*
 * Represents one product inside a gift bag for the WeChat shop. The entity constructor copies ids,
 * names, units, specs and counts as they are, and divides the three stored money and ratio values
 * by 100 into decimals. copyOldPrice can later attach the product's original price spec as a
 * separate GoodsPrice4UserVO.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;

/**
 * 礼包商品对象
 */
public class GiftbagPdLinkVO {

    private Long id;

    // 礼包ID
    private Long giftBagId;
    // 商品ID
    private Long goodsId;
    // 商品类型
    private Integer goodsType;

    private String goodsName;
    private String perunit;
    private String specs;
    // 商品的价格策略
    private Integer pricePolicy;
    // 商品数量：实物数量或者次数
    private Integer times;
    // 商品的最小价值，结算需要使用
    private Double minGoodsValue;
    // 礼包价格
    private Double price;
    // 礼包佣金比例
    private Double commissionRatio;

    // 原价：规格详情
    private GoodsPrice4UserVO oldPrice;

    /**
     * Leaves every field null, including commissionRatio, which the entity constructor never
     * leaves null.
     */
    public GiftbagPdLinkVO() {

    }

    /**
     * Needs a non-null entity; each field is read straight from its getter.
     */
    public GiftbagPdLinkVO(GiftbagPdLinkEntity data) {
        this.id = data.getId();
        this.giftBagId = data.getGiftBagId();
        this.goodsId = data.getGoodsId();
        this.goodsType = data.getGoodsType();
        this.goodsName = data.getGoodsName();
        this.perunit = data.getPerunit();
        this.specs = data.getSpecs();
        this.pricePolicy = data.getPricePolicy();
        this.times = data.getTimes();
        // As with price on the next line, null stays null; otherwise the value is divided by 100
        // in floating point, so 2990 becomes 29.9.
        this.minGoodsValue = data.getMinGoodsValue() == null ? null : data.getMinGoodsValue() * 1.0 / 100;
        this.price = data.getPrice() == null ? null : data.getPrice() * 1.0 / 100;

        // Unlike the two values above, a null ratio becomes 0.0 and not null, because the int 0 is
        // promoted to double in the conditional; a stored 1500 gives 15.0.
        this.commissionRatio = data.getCommissionRatio() == null ? 0 : data.getCommissionRatio() * 1.0 / 100;
    }

    /**
     * A null price leaves oldPrice as it was, so a value set earlier is not cleared.
     */
    public void copyOldPrice(GoodsPriceEntity origanlPriceInfo) {
        if (origanlPriceInfo == null) {
            return;
        }
        this.oldPrice = new GoodsPrice4UserVO(origanlPriceInfo);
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

    public GoodsPrice4UserVO getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(GoodsPrice4UserVO oldPrice) {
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
