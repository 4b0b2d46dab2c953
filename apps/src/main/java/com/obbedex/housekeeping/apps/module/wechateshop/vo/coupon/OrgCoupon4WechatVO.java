/*
 * Turns an organization coupon entity into a flat bean for the WeChat shop. The entity constructor
 * copies every field declared here from the entity, tags the inherited selfType as the coupon
 * goods type, fills the inherited orgId and orgType, and turns the stored money from fen into
 * yuan. Each field then has a plain getter and setter. The empty constructor leaves all fields
 * null for code that fills the object through setters instead.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.coupon;

import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

/**
 * Fields mirror the entity's names one for one, except money, which holds yuan rather than the
 * entity's stored unit.
 */
public class OrgCoupon4WechatVO extends BaseVO {
    private Long id;
    private String name;
    private String desc1;

    private Integer discountType;
    /**
     * Yuan as a Double, or null when the entity has no money value.
     */
    private Double money;
    private String category;
    private Integer nstatus;
    private String headImg;
    private Long startTime;
    private Long endTime;
    private Long salesCount;
    private Long viewsalesCount;
    private String descImgJson;
    private String headImgJson;
    private Integer limitCount;
    private Long createTime;
    private String textColor;
    private String bgurl;


    private Integer dataFromType;
    private String thirdpartyName;
    private String ruleDesc;

    private Integer needCode;

    /**
     * Leaves every field null, including money, so nothing is converted here.
     */
    public OrgCoupon4WechatVO() {
    }

    /**
     * The entity must not be null; its first getter is called at once.
     */
    public OrgCoupon4WechatVO(OrgCouponEntity entity) {
        id = entity.getId();
        // selfType is inherited from BaseVO and set to the coupon goods type whatever the entity
        // holds.
        selfType = GoodsTypeEnum.coupon.getIndex();

        name = entity.getName();
        desc1 = entity.getDesc1();
        // orgId and orgType are inherited fields, filled here alongside this class's own.
        orgId = entity.getOrgId();
        orgType = entity.getOrgType();
        category = entity.getCategory();
        nstatus = entity.getNstatus();
        headImg = entity.getHeadImg();
        startTime = entity.getStartTime();
        endTime = entity.getEndTime();
        salesCount = entity.getSalesCount();
        viewsalesCount = entity.getViewsalesCount();
        descImgJson = entity.getDescImgJson();
        headImgJson = entity.getHeadImgJson();
        discountType = entity.getDiscountType();
        //分转元
        money = entity.getMoney() == null ? null : entity.getMoney() * 1.0 / 100;
        limitCount = entity.getLimitCount();
        createTime = entity.getCreateTime();
        textColor = entity.getTextColor();
        bgurl = entity.getBgurl();

        dataFromType = entity.getDataFromType();
        thirdpartyName = entity.getThirdpartyName();
        ruleDesc = entity.getRuleDesc();

        // needCode, like the other Integer fields, is copied as is, null included.
        needCode = entity.getNeedCode();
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

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Returns the yuan value set by the entity constructor or by setMoney.
     */
    public Double getMoney() {
        return money;
    }

    /**
     * Stores the value as given, with no fen-to-yuan conversion, so callers must pass yuan.
     */
    public void setMoney(Double money) {
        this.money = money;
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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * startTime and endTime keep the entity's values unchanged; the bean does no time checks of
     * its own.
     */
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
     * salesCount and viewsalesCount are copied separately from the entity, and neither is derived
     * from the other.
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

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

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

    /**
     * Returns the entity's needCode as copied, or null if it was never set.
     */
    public Integer getNeedCode() {
        return needCode;
    }

    public void setNeedCode(Integer needCode) {
        this.needCode = needCode;
    }
}
