/*
 * Converts coupon data between the stored OrgCouponEntity and a view object used by the web API.
 * The entity constructor copies an entity's fields into the view, marks it as a coupon via
 * selfType, and turns money from hundredths into a decimal amount. toEntity goes the other way and
 * builds a fresh entity, scaling money back by 100 with rounding. update writes only a subset of
 * fields onto an existing entity, so identity, naming, ownership, sales count, discount type,
 * money and creation time keep their stored values.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

/**
 * orgId, orgType and selfType are assigned below but not declared here, so they come from BaseVO.
 */
public class OrgCouponVO extends BaseVO {
    private Long id;
    private String name;
    private String category;
    private Integer nstatus;
    // 描述信息
    private String desc1;
    private String headImg;
    private Long startTime;
    private Long endTime;
    private Long salesCount;
    private Long viewsalesCount;
    private String descImgJson;
    private String headImgJson;
    private String bgurl;
    private Integer discountType;
    /**
     * Decimal amount equal to the entity's money divided by 100, while the entity holds whole
     * hundredths.
     */
    private Double money;
    private Integer limitCount;
    private Long createTime;
    private String textColor;
    private Integer dataFromType;
    private String thirdpartyName;
    // 规则说明
    private String ruleDesc;
    private Integer needCode;

    /**
     * Leaves every field null; calling toEntity on such an object still stores money as 0 because
     * of the null check there.
     */
    public OrgCouponVO() {

    }

    /**
     * The entity must be non-null, since its getters are called without a check.
     */
    public OrgCouponVO(OrgCouponEntity entity) {
        this.id = entity.getId();
        // Tags this view with the coupon goods type index; toEntity does not carry selfType back.
        this.selfType = GoodsTypeEnum.coupon.getIndex();
        this.name = entity.getName();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.category = entity.getCategory();
        this.nstatus = entity.getNstatus();
        this.desc1 = entity.getDesc1();
        this.headImg = entity.getHeadImg();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.salesCount = entity.getSalesCount();
        this.viewsalesCount = entity.getViewsalesCount();
        this.descImgJson = entity.getDescImgJson();
        this.headImgJson = entity.getHeadImgJson();
        this.bgurl = entity.getBgurl();
        this.discountType = entity.getDiscountType();
        // 实体中金额以分为单位
        this.money = entity.getMoney() == null ? 0.0 : entity.getMoney() * 1.0 / 100;
        this.limitCount = entity.getLimitCount();
        this.createTime = entity.getCreateTime();
        this.textColor = entity.getTextColor();
        this.dataFromType = entity.getDataFromType();
        this.thirdpartyName = entity.getThirdpartyName();
        this.ruleDesc = entity.getRuleDesc();
        this.needCode = entity.getNeedCode();
    }

    /**
     * Builds a new entity from every field of this view, including id, name and createTime.
     */
    public OrgCouponEntity toEntity() {
        OrgCouponEntity entity = new OrgCouponEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setCategory(this.category);
        entity.setNstatus(this.nstatus);
        entity.setDesc1(this.desc1);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setSalesCount(this.salesCount);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        entity.setBgurl(this.bgurl);
        entity.setDiscountType(this.discountType);
        // Math.round undoes the division made in the constructor. 19.99 * 100 is
        // 1998.9999999999998 in double arithmetic, which rounds to 1999, whereas a plain cast to
        // long would give 1998. A null amount is stored as 0.
        entity.setMoney(this.money == null ? 0L : Math.round(this.money * 100));
        entity.setLimitCount(this.limitCount);
        entity.setCreateTime(this.createTime);
        entity.setTextColor(this.textColor);
        entity.setDataFromType(this.dataFromType);
        entity.setThirdpartyName(this.thirdpartyName);
        entity.setRuleDesc(this.ruleDesc);
        entity.setNeedCode(this.needCode);
        return entity;
    }

    /**
     * A null entity is ignored. Setters are called unconditionally, so a null field in this view
     * overwrites the entity's value with null. The fields listed in the overview are left out, so
     * a changed money or discountType here is not applied by this method.
     */
    public void update(OrgCouponEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setCategory(this.category);
        entity.setNstatus(this.nstatus);
        entity.setDesc1(this.desc1);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        entity.setBgurl(this.bgurl);
        entity.setLimitCount(this.limitCount);
        entity.setTextColor(this.textColor);
        entity.setDataFromType(this.dataFromType);
        entity.setThirdpartyName(this.thirdpartyName);
        entity.setRuleDesc(this.ruleDesc);
        entity.setNeedCode(this.needCode);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * salesCount is set by the constructor and toEntity but not by update, unlike viewsalesCount.
     */
    public Long getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(Long salesCount) {
        this.salesCount = salesCount;
    }

    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
    }

    public String getDescImgJson() {
        return descImgJson;
    }

    public void setDescImgJson(String descImgJson) {
        this.descImgJson = descImgJson;
    }

    public String getHeadImgJson() {
        return headImgJson;
    }

    public void setHeadImgJson(String headImgJson) {
        this.headImgJson = headImgJson;
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

    /**
     * Returns the decimal amount, not the hundredths stored in the entity.
     */
    public Double getMoney() {
        return money;
    }

    /**
     * The value is multiplied by 100 and rounded only in toEntity; update does not read it.
     */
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

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * discountType round-trips through the constructor and toEntity but is not applied by update.
     */
    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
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

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public Integer getNeedCode() {
        return needCode;
    }

    /**
     * needCode is copied in all three conversions, so the constructor, toEntity and update stay in
     * step for it.
     */
    public void setNeedCode(Integer needCode) {
        this.needCode = needCode;
    }
}
