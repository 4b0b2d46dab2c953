/*
 * Moves work-efficiency rows for a goods item between GoodsWorkEfficiencyEntity and a view. Values
 * are copied as they are, with no scaling, unlike the price view, which converts hundredths. The
 * constructor and toEntity carry all seven fields. update writes only the two goods-value bounds
 * and the efficiency value onto an existing entity.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;

public class GoodsWorkEfficiencyVO {

    private Long id;
    private Long goodsId;
    private Integer goodsType;
    //计价策略
    private Integer pricePolicy;
    /**
     * The bounds stay whole numbers in the entity's own units, and nulls pass through unchanged in
     * all three methods.
     */
    private Integer minGoodsValue;
    private Integer maxGoodsValue;
    private Integer efficiencyValue;

    public GoodsWorkEfficiencyVO() {
    }

    /**
     * Expects a non-null entity, since every field is read from it directly.
     */
    public GoodsWorkEfficiencyVO(GoodsWorkEfficiencyEntity entity) {
        this.id = entity.getId();
        this.goodsId = entity.getGoodsId();
        this.goodsType = entity.getGoodsType();
        this.pricePolicy = entity.getPricePolicy();
        this.minGoodsValue = entity.getMinGoodsValue();
        this.maxGoodsValue = entity.getMaxGoodsValue();
        this.efficiencyValue = entity.getEfficiencyValue();
    }

    /**
     * Builds a new entity on each call, including the id, which may be null for a row not yet
     * stored.
     */
    public GoodsWorkEfficiencyEntity toEntity() {
        GoodsWorkEfficiencyEntity entity = new GoodsWorkEfficiencyEntity();
        entity.setId(this.id);
        entity.setGoodsId(this.goodsId);
        entity.setGoodsType(this.goodsType);
        entity.setPricePolicy(this.pricePolicy);
        entity.setMinGoodsValue(this.minGoodsValue);
        entity.setMaxGoodsValue(this.maxGoodsValue);
        entity.setEfficiencyValue(this.efficiencyValue);
        return entity;
    }

    /**
     * Keeps the entity's id, goodsId, goodsType and pricePolicy. Unlike GoodsPriceVO.update it
     * does not check the id, so a null entity is the only case it skips.
     */
    public void update(GoodsWorkEfficiencyEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setMinGoodsValue(this.minGoodsValue);
        entity.setMaxGoodsValue(this.maxGoodsValue);
        entity.setEfficiencyValue(this.efficiencyValue);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getPricePolicy() {
        return pricePolicy;
    }

    public void setPricePolicy(Integer pricePolicy) {
        this.pricePolicy = pricePolicy;
    }

    public Integer getMinGoodsValue() {
        return minGoodsValue;
    }

    public void setMinGoodsValue(Integer minGoodsValue) {
        this.minGoodsValue = minGoodsValue;
    }

    public Integer getMaxGoodsValue() {
        return maxGoodsValue;
    }

    public void setMaxGoodsValue(Integer maxGoodsValue) {
        this.maxGoodsValue = maxGoodsValue;
    }

    public Integer getEfficiencyValue() {
        return efficiencyValue;
    }

    public void setEfficiencyValue(Integer efficiencyValue) {
        this.efficiencyValue = efficiencyValue;
    }
}
