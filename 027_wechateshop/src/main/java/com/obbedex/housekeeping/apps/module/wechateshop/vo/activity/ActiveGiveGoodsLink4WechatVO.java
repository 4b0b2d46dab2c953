/*
 * Holds one gifted-goods line of an activity in the form the WeChat shop returns. It is created
 * empty and filled through the setters, or built from an ActiveGiveGoodsLinkEntity whose fields
 * are copied one to one. The only value changed on the way is the gift face value, which is turned
 * from fen into yuan; every other field keeps the entity's value, nulls included.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.ActiveGiveGoodsLinkEntity;

/**
 * 赠送商品清单
 */
public class ActiveGiveGoodsLink4WechatVO {

    // 赠送活动ID
    private Long activeId;
    // 活动类型
    private Integer activityType;

    // 赠送商品类型
    private Integer giveGoodsType;
    // 赠送商品ID
    private Long giveGoodsId;
    // 赠送数量
    private Integer giveCount;
    // 赠送商品名称
    private String giveGoodsName;
    // 商品的价格策略
    private Integer goodsPricePolicy;
    // 商品的计量单位
    private String goodsPerunit;
    // 商品的规格
    private String goodsSpecs;
    // 商品赠送面值（分转元）
    private Double goodsValue;

    /**
     * Leaves every field null so the object can be filled through the setters.
     */
    public ActiveGiveGoodsLink4WechatVO () {

    }

    /**
     * Reads each field from the entity without checking the entity itself, so a null argument
     * fails on the first getter call.
     */
    public ActiveGiveGoodsLink4WechatVO (ActiveGiveGoodsLinkEntity entity) {
        this.activeId = entity.getActiveId();
        this.activityType = entity.getActivityType();
        this.giveGoodsId = entity.getGiveGoodsId();
        this.giveGoodsType = entity.getGiveGoodsType();
        this.giveCount = entity.getGiveCount();
        this.giveGoodsName = entity.getGiveGoodsName();
        this.goodsPricePolicy = entity.getGoodsPricePolicy();
        this.goodsPerunit = entity.getGoodsPerunit();
        this.goodsSpecs = entity.getGoodsSpecs();
        // A null value stays null instead of becoming zero; otherwise multiplying by 1.0 forces
        // floating-point division, so a stored 1250 gives 12.5 even when the stored value is an
        // integer type.
        this.goodsValue = entity.getGoodsValue() == null ? null : entity.getGoodsValue() * 1.0 / 100;
    }

    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public Integer getGiveGoodsType() {
        return giveGoodsType;
    }

    public void setGiveGoodsType(Integer giveGoodsType) {
        this.giveGoodsType = giveGoodsType;
    }

    public Long getGiveGoodsId() {
        return giveGoodsId;
    }

    public void setGiveGoodsId(Long giveGoodsId) {
        this.giveGoodsId = giveGoodsId;
    }

    public Integer getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(Integer giveCount) {
        this.giveCount = giveCount;
    }

    public String getGiveGoodsName() {
        return giveGoodsName;
    }

    public void setGiveGoodsName(String giveGoodsName) {
        this.giveGoodsName = giveGoodsName;
    }

    public Integer getGoodsPricePolicy() {
        return goodsPricePolicy;
    }

    public void setGoodsPricePolicy(Integer goodsPricePolicy) {
        this.goodsPricePolicy = goodsPricePolicy;
    }

    public String getGoodsPerunit() {
        return goodsPerunit;
    }

    public void setGoodsPerunit(String goodsPerunit) {
        this.goodsPerunit = goodsPerunit;
    }

    public String getGoodsSpecs() {
        return goodsSpecs;
    }

    public void setGoodsSpecs(String goodsSpecs) {
        this.goodsSpecs = goodsSpecs;
    }

    /**
     * Returns yuan when the value came from the entity constructor, but returns a value passed to
     * the setter exactly as given, with no conversion.
     */
    public Double getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(Double goodsValue) {
        this.goodsValue = goodsValue;
    }
}
