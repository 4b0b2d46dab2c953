/*
 * Carries a coupon between its stored entity and the web view, on top of the goods fields
 * inherited from GoodsInfoVO. The entity constructor copies the stored values and scales money
 * from hundredths to whole units. toEntity builds a fresh entity, scales money back and normalizes
 * the effective time type. update writes only an editable subset onto an entity that is already
 * loaded. Id, name, owner, discount type, money, creation time and effective time type are left
 * alone by update, so only toEntity sets them.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;

public class OrgCouponVO extends GoodsInfoVO {

    private String bgurl;
    private Integer discountType;
    /**
     * Amount in whole units as a double; the entity holds it as a long in hundredths.
     */
    private Double money;
    private Integer limitCount;
    /**
     * Any integer is accepted here, but toEntity stores null as 0 and anything above 1 as 1.
     */
    private Integer effectiveTimeType;
    private Integer goodsLimitType;

    private Long createTime;
    private String textColor;
    private Integer dataFromType;
    private String thirdpartyName;
    private String ruleDesc;
    private Integer needCode;

    public OrgCouponVO(){

    }

    public OrgCouponVO(OrgCouponEntity entity){
        this.id = entity.getId();
        // Marks the view as the coupon kind of goods; toEntity does not carry this value back.
        this.selfType = GoodsTypeEnum.coupon.getIndex();
        this.name = entity.getName();
        this.orgId=entity.getOrgId();
        this.orgType=entity.getOrgType();
        this.category=entity.getCategory();
        this.nstatus=entity.getNstatus();
        this.desc1=entity.getDesc1();
        this.headImg=entity.getHeadImg();
        this.startTime=entity.getStartTime();
        this.endTime=entity.getEndTime();
        // Sales count is read from the entity, but neither toEntity nor update writes it back.
        this.salesCount=entity.getSalesCount();
        this.viewsalesCount=entity.getViewsalesCount();
        this.inventoryCount=entity.getInventoryCount();
        this.descImgJson=entity.getDescImgJson();
        this.headImgJson=entity.getHeadImgJson();
        this.bgurl = entity.getBgurl();
        this.discountType = entity.getDiscountType();
        // Null stored money becomes 0; otherwise 1999 becomes 19.99, and the multiply by 1.0 keeps
        // the division fractional.
        this.money = entity.getMoney() == null? 0: entity.getMoney() * 1.0/100;
        this.limitCount = entity.getLimitCount();
        this.goodsLimitType = entity.getGoodsLimitType();
        this.createTime = entity.getCreateTime();
        this.textColor = entity.getTextColor();
        this.dataFromType = entity.getDataFromType();
        this.thirdpartyName = entity.getThirdpartyName();
        this.ruleDesc = entity.getRuleDesc();
        this.needCode = entity.getNeedCode();
        this.sort = entity.getSort();
        this.effectiveTimeType = entity.getEffectiveTimeType();
    }

    public OrgCouponEntity toEntity(){
        OrgCouponEntity entity=new OrgCouponEntity();
        entity.setId(id);
        entity.setName(name);
        entity.setOrgId(orgId);
        entity.setOrgType(orgType);
        entity.setCategory(category);
        entity.setNstatus(nstatus);
        entity.setDesc1(desc1);
        entity.setHeadImg(headImg);
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setViewsalesCount(viewsalesCount);
        entity.setInventoryCount(inventoryCount);
        entity.setDescImgJson(descImgJson);
        entity.setHeadImgJson(headImgJson);
        entity.setBgurl(bgurl);
        entity.setDiscountType(discountType);
        // Rounds to the nearest hundredth. 19.99 * 100 is 1998.9999... as a double, which
        // Math.round brings to 1999, where truncation would lose one unit. Null money is stored as
        // 0.
        entity.setMoney(money == null?0l: Math.round(money * 100));
        entity.setLimitCount(limitCount);
        entity.setGoodsLimitType(goodsLimitType);
        entity.setCreateTime(createTime);
        entity.setTextColor(textColor);
        entity.setDataFromType(dataFromType);
        entity.setThirdpartyName(thirdpartyName);
        entity.setRuleDesc(ruleDesc);
        entity.setNeedCode(needCode);
        entity.setSort(sort);
        // Null is mapped to 0 first, before the range check below.
        entity.setEffectiveTimeType(effectiveTimeType==null?0:effectiveTimeType);
        // Values above 1 are then clamped, so 3 is stored as 1; 0, 1 and negative values pass
        // through as set.
        if (effectiveTimeType != null && effectiveTimeType > 1) {
            entity.setEffectiveTimeType(1);
        }
        return entity;
    }

    /**
     * Does nothing for a null entity. Otherwise it passes the view's values, nulls included, to
     * the entity setters for each listed field.
     */
    public void update(OrgCouponEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setCategory(category);
        entity.setNstatus(nstatus);
        entity.setDesc1(desc1);
        entity.setHeadImg(headImg);
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setViewsalesCount(viewsalesCount);
        entity.setInventoryCount(inventoryCount);
        entity.setDescImgJson(descImgJson);
        entity.setHeadImgJson(headImgJson);
        entity.setBgurl(bgurl);
        entity.setLimitCount(limitCount);
        entity.setGoodsLimitType(goodsLimitType);
        entity.setTextColor(textColor);
        entity.setDataFromType(dataFromType);
        entity.setThirdpartyName(thirdpartyName);
        entity.setRuleDesc(ruleDesc);
        entity.setNeedCode(needCode);
        entity.setSort(sort);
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



    /**
     * Whole units; when built from an entity, the stored value has already been divided by 100.
     */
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

    public Integer getGoodsLimitType() {
        return goodsLimitType;
    }

    public void setGoodsLimitType(Integer goodsLimitType) {
        this.goodsLimitType = goodsLimitType;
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

    public void setNeedCode(Integer needCode) {
        this.needCode = needCode;
    }



    /**
     * Returns the value as set, not the normalized one that toEntity stores.
     */
    public Integer getEffectiveTimeType() {
        return effectiveTimeType;
    }

    public void setEffectiveTimeType(Integer effectiveTimeType) {
        this.effectiveTimeType = effectiveTimeType;
    }
}
