/*
 * Mirrors an OrgCouponEntity as a plain value object with the same twenty properties, so coupon
 * data can move between the entity and calling code. The entity constructor pulls every property
 * in, toEntity pushes every property back into a fresh entity, and the getters and setters let
 * callers read or change values between those two steps. No field is checked or transformed on the
 * way.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

/**
 * Keep the field list, the entity constructor and toEntity in step: a property added to only one
 * of them is silently dropped on conversion.
 */
public class OrgCouponVO {

    private Long id;
    private String name;
    private Long orgId;
    private Integer orgType;
    private String category;
    private Integer nstatus;
    private String desc1;
    private String headImg;
    /**
     * Start and end times are stored exactly as given, and nothing here checks that startTime
     * comes before endTime.
     */
    private Long startTime;
    private Long endTime;
    /**
     * salesCount and viewsalesCount are separate fields and each is copied on its own, so neither
     * is worked out from the other here.
     */
    private Long salesCount;
    private Long viewsalesCount;
    private String descImgJson;
    private String headImgJson;
    private String code;
    private String bgurl;
    /**
     * Passed through as a Long with no unit conversion in either direction.
     */
    private Long money;
    private Integer limitCount;
    private Long createTime;
    private String textColor;


    /**
     * Leaves every field null, so callers fill it through the setters; toEntity on an untouched
     * instance yields an entity whose twenty properties are all set to null.
     */
    public OrgCouponVO() {

    }

    /**
     * Copies each property straight across by getter, with no defaults or checks, so nulls in the
     * entity stay null here; passing a null entity throws NullPointerException at the first getter
     * call.
     */
    public OrgCouponVO(OrgCouponEntity entity) {
        this.id = entity.getId();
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
        this.code = entity.getCode();
        this.bgurl = entity.getBgurl();
        this.money = entity.getMoney();
        this.limitCount = entity.getLimitCount();
        this.createTime = entity.getCreateTime();
        this.textColor = entity.getTextColor();
    }

    /**
     * Builds a new OrgCouponEntity on each call and sets the same twenty properties from this
     * object, so new OrgCouponVO(e).toEntity() gives a separate entity carrying e's values for
     * these properties, while anything else on it stays as new OrgCouponEntity() leaves it.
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
        entity.setCode(this.code);
        entity.setBgurl(this.bgurl);
        entity.setMoney(this.money);
        entity.setLimitCount(this.limitCount);
        entity.setCreateTime(this.createTime);
        entity.setTextColor(this.textColor);
        return entity;
    }

    /**
     * The accessors below read and write the fields directly with no validation, so every setter
     * accepts null.
     */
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

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

    public Long getMoney() {
        return money;
    }

    public void setMoney(Long money) {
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

    /**
     * Last of the twenty properties; like the others, it is also copied in the entity constructor
     * and in toEntity.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
