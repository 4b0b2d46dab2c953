/*
 * Maps coupon definitions between the stored entity and the client view. The view extends the
 * general goods view and marks itself as a coupon through selfType. Reading divides the stored
 * money and minimum-payment amounts by 100, and toEntity and update multiply them back by 100.
 * toEntity builds a fresh entity and fills defaults for missing values. update overwrites only a
 * fixed set of fields on an existing entity. It leaves the id, name, org, discount type, money,
 * sales count, creation time and effective time type as they were.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;

/**
 * 优惠券实体类
 *
 */
public class OrgCouponVO extends GoodsInfoVO {
    private String bgurl;//卡券背景图片
    private Integer discountType;// 优惠类型 0:现金折扣 1:当商品满足某一条件就送另一商品
    private Double money;//优惠券面值
    private Integer limitCount;//优惠券设置每人优惠券领用上限
    private Integer effectiveTimeType;// 生效时间类型 0:按持久性时间 1:按固定生效时间

    /**
     * Held in whole units here; the entity stores it multiplied by 100.
     */
    private Integer minPayment;//可用范围，购物满多少可以使用

    private Long createTime;// 创建时间
    private String textColor;//卡券文字颜色, 文字颜色Color010 、文字颜色Color020、文字颜色Color030
    private Integer dataFromType;// 数据来源类型  0:自有制卡券 1:微信接口来源 2:支付宝接口来源
    private String thirdpartyName;//第三方来源名称
    private String ruleDesc;//使用规则描述
    private Integer needCode;// 是否要验证码 0:否 1:是

    public OrgCouponVO() {
    }

    /**
     * selfType is set to the coupon goods type regardless of the entity, which marks this view as
     * a coupon among goods views.
     */
    public OrgCouponVO(OrgCouponEntity entity) {
        this.id = entity.getId();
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
        this.inventoryCount = entity.getInventoryCount();

        this.descImgJson = entity.getDescImgJson();
        this.headImgJson = entity.getHeadImgJson();

        this.bgurl = entity.getBgurl();

        this.discountType = entity.getDiscountType();

        // A null stored amount becomes 0.0, and the 1.0 factor keeps the cents, so 1999 becomes
        // 19.99.
        this.money = entity.getMoney() == null ? 0D : entity.getMoney() * 1.0 / 100;
        this.limitCount = entity.getLimitCount();
        // This is integer division, so a stored 1999 becomes 19 with the remainder dropped; a null
        // leaves minPayment null.
        if (entity.getMinPayment() != null) {
            this.minPayment = entity.getMinPayment() / 100;
        }
        this.createTime = entity.getCreateTime();

        this.textColor = entity.getTextColor();
        this.dataFromType = entity.getDataFromType();
        this.thirdpartyName = entity.getThirdpartyName();
        this.ruleDesc = entity.getRuleDesc();
        this.needCode = entity.getNeedCode();

        this.sort = entity.getSort();
        this.effectiveTimeType = entity.getEffectiveTimeType();
    }

    /**
     * Builds a new entity from the view without copying salesCount. Money and minPayment are
     * multiplied by 100, with null becoming 0. effectiveTimeType is clamped so that null becomes 0
     * and anything above 1 becomes 1: for example 3 becomes 1, while 0 and 1 pass through.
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
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setInventoryCount(this.inventoryCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        entity.setBgurl(this.bgurl);
        entity.setDiscountType(this.discountType);
        // Math.round absorbs floating-point error, since 19.99 * 100 can come out just below 1999
        // and rounds to 1999.
        entity.setMoney(this.money == null ? 0 : Math.round(this.money * 100));
        entity.setLimitCount(this.limitCount);
        // minPayment is in whole units, so 19 is stored as 1900 and null is stored as 0.
        entity.setMinPayment(this.minPayment == null ? 0 : this.minPayment * 100);
        entity.setCreateTime(this.createTime);
        entity.setTextColor(this.textColor);
        entity.setDataFromType(this.dataFromType);
        entity.setThirdpartyName(this.thirdpartyName);
        entity.setRuleDesc(this.ruleDesc);
        entity.setNeedCode(this.needCode);
        entity.setSort(this.sort);
        entity.setEffectiveTimeType(this.effectiveTimeType == null ? 0 : this.effectiveTimeType);
        if (effectiveTimeType != null && effectiveTimeType > 1) {
            entity.setEffectiveTimeType(1);
        }
        return entity;
    }

    /**
     * Overwrites the editable fields of an existing entity in place; a null entity is ignored.
     * Unlike toEntity, a null minPayment is written as null rather than 0, and fields not set here
     * keep their stored values.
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
        entity.setInventoryCount(this.inventoryCount);

        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);

        entity.setBgurl(this.bgurl);
        entity.setLimitCount(this.limitCount);
        entity.setMinPayment(this.minPayment == null ? null : this.minPayment * 100);
        entity.setTextColor(this.textColor);
        entity.setDataFromType(this.dataFromType);
        entity.setThirdpartyName(this.thirdpartyName);
        entity.setRuleDesc(this.ruleDesc);
        entity.setNeedCode(this.needCode);

        entity.setSort(this.sort);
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

    public Integer getEffectiveTimeType() {
        return effectiveTimeType;
    }

    public void setEffectiveTimeType(Integer effectiveTimeType) {
        this.effectiveTimeType = effectiveTimeType;
    }

    public Integer getMinPayment() {
        return minPayment;
    }

    public void setMinPayment(Integer minPayment) {
        this.minPayment = minPayment;
    }
}
