/*
 * View object that copies one ActivityRewardGoodsLinkEntity field by field for the wechat shop
 * activity pages. The only value it changes is goodsValue, which is scaled down by 100 on the way
 * in.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;

/**
 * <Pre>
 * 活动关联商品实体对象
 * </Pre>
 */
public class ActiveGiveGoodsLink4WechatVO {

    private Long activeId;

    private Integer activityType;

    /**
     * 赠送商品类型
     */
    private Integer giveGoodsType;

    /**
     * 赠送标的Id
     */
    private Long giveGoodsId;

    /**
     * 赠送个数
     */
    private Integer giveCount;

    /**
     * 赠送名称
     */
    private String giveGoodsName;

    /**
     * 活动子项价格
     */
    private Integer goodsPricePolicy;

    /**
     * 商品单位
     */
    private String goodsPerunit;

    /**
     * 商品规格
     */
    private String goodsSpecs;

    /**
     * 商品价格
     */
    private Double goodsValue;


    /**
     * Leaves every field null; values then come only through the setters.
     */
    public ActiveGiveGoodsLink4WechatVO() {
    }

    /**
     * The link must be non-null; each field except goodsValue is copied unchanged.
     */
    public ActiveGiveGoodsLink4WechatVO(ActivityRewardGoodsLinkEntity link) {
        this.activeId = link.getActiveId();
        this.activityType = link.getActivityType();
        this.giveGoodsId = link.getGiveGoodsId();
        this.giveGoodsType = link.getGiveGoodsType();
        this.giveCount = link.getGiveCount();
        this.giveGoodsName = link.getGiveGoodsName();
        this.goodsPricePolicy = link.getGoodsPricePolicy();
        this.goodsPerunit = link.getGoodsPerunit();
        this.goodsSpecs = link.getGoodsSpecs();
        // Multiplying by 1d makes the division floating-point, so a stored 1999 becomes 19.99
        // rather than 19; a null value stays null instead of throwing on unboxing.
        this.goodsValue = link.getGoodsValue() == null ? null : link.getGoodsValue() * 1d / 100;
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
     * Returns the already scaled value, for example 19.99 for a stored 1999, or null.
     */
    public Double getGoodsValue() {
        return goodsValue;
    }

    /**
     * No scaling is applied here, so callers must pass a value already divided by 100 to match the
     * constructor.
     */
    public void setGoodsValue(Double goodsValue) {
        this.goodsValue = goodsValue;
    }
}
