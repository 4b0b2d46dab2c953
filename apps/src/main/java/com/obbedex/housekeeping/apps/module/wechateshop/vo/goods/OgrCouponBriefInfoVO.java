/*
 * Extends the brief goods view with coupon-specific display data taken from an OrgCouponEntity:
 * background image, text colour, discount type, amount, claim limit, source and rule text. The
 * superclass constructor receives the entity first, then this class copies its own fields. The
 * money value is the only one transformed, being scaled by 1/100.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

/**
 * 优惠券简要信息VO
 */
public class OgrCouponBriefInfoVO extends GoodsBriefInfoVO{
    private String bgurl;//背景图

    private String textColor;//页面标题字体颜色

    private Integer discountType;//优惠券类型

    /**
     * Entity money divided by 100, or 0.0 when the entity value is null.
     */
    private Double money;//优惠金额

    private Integer limitCount;//可领券总数量

    private Long createTime;//创建时间

    private Integer dataFromType;//数据来源类型
    private String thirdpartyName;//第三方机构名称
    //使用说明
    private String ruleDesc;

    /**
     * The entity must be non-null, since it is passed to super and read with no check.
     */
    public OgrCouponBriefInfoVO (OrgCouponEntity orgCouponEntity) {
        super(orgCouponEntity);
        this.bgurl = orgCouponEntity.getBgurl();
        this.textColor = orgCouponEntity.getTextColor();
        this.discountType = orgCouponEntity.getDiscountType();
        // Multiplying by 1.00 forces floating-point division, so a stored 500 becomes 5.0 and 1050
        // becomes 10.5. A null becomes 0.0 through numeric promotion of the 0 branch.
        this.money = orgCouponEntity.getMoney() == null ? 0 : orgCouponEntity.getMoney() * 1.00 / 100;
        this.limitCount = orgCouponEntity.getLimitCount();
        this.createTime = orgCouponEntity.getCreateTime();
        this.dataFromType = orgCouponEntity.getDataFromType();
        this.thirdpartyName = orgCouponEntity.getThirdpartyName();
        this.ruleDesc = orgCouponEntity.getRuleDesc();
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }
    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }
    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }
    public String getThirdpartyName() {
        return thirdpartyName;
    }

    public void setThirdpartyName(String thirdpartyName) {
        this.thirdpartyName = thirdpartyName;
    }

    /**
     * Overrides the GoodsBriefInfoVO accessor, so any call through that type returns this class's
     * own ruleDesc field, which the constructor filled from the entity.
     */
    @Override
    public String getRuleDesc() {
        return ruleDesc;
    }

    @Override
    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }
}
