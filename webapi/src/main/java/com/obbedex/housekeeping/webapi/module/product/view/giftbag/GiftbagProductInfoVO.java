/*
 * Carries a gift bag between the web layer and GiftbagProductInfoEntity, adding the bag's price,
 * validity period and usage rules to the shared GoodsInfoVO fields. The entity constructor reads a
 * stored bag, toEntity builds a new one and update writes over an existing one. Both writers store
 * payment in hundredths, turn a null nstatus into 0, and set effectiveDay, ruleDesc and desc1 only
 * when those carry a value. copyGoodsList attaches the bag's goods entries as GiftbagPdLinkVO
 * objects.
 */
package com.obbedex.housekeeping.webapi.module.product.view.giftbag;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**礼包VO*/
public class GiftbagProductInfoVO extends GoodsInfoVO {

	/**连接的商品*/
    private List<GiftbagPdLinkVO> goodsList;

    /**售价(元)*/
    private Double payment;
    /**有效期(天)*/
    private Integer effectiveDay;
    /**使用规则*/
    private String ruleDesc;

    /**
     * Leaves selfType and goodsType unset, unlike the entity constructor, so a VO bound from a
     * request has no giftbag tag unless the request supplies one.
     */
    public GiftbagProductInfoVO()
    {
    }

    /**
     * Tags the VO as giftbag and turns the stored payment from hundredths into a decimal, so 1250
     * becomes 12.5; a null payment stays null.
     */
    public GiftbagProductInfoVO(GiftbagProductInfoEntity entity)
    {
        this.id = entity.getId();
        this.selfType = GoodsTypeEnum.giftbag.getIndex();
        this.goodsType = GoodsTypeEnum.giftbag.getIndex();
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
        this.payment = entity.getPayment()==null?null: entity.getPayment()*1.0 / 100;
        this.effectiveDay = entity.getEffectiveDay();
        this.ruleDesc = entity.getRuleDesc();
    }

    /**
     * Builds a new entity in which a payment of 12.5 is stored as Math.round(1250.0) = 1250 and a
     * null nstatus as 0. effectiveDay is set only when positive, so 0 or a negative number leaves
     * the new entity's default. ruleDesc and desc1 are set only when non-empty, after passing
     * through HomeKeepingUtils.trimString with 120. salesCount is not copied.
     */
    public GiftbagProductInfoEntity toEntity()
    {
        GiftbagProductInfoEntity entity = new GiftbagProductInfoEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setCategory(this.category);
        entity.setNstatus(this.nstatus==null? 0: this.nstatus);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setInventoryCount(this.inventoryCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        entity.setPayment(this.payment==null?null: Math.round(this.payment * 100));
        if (this.effectiveDay!=null && this.effectiveDay>0)
            entity.setEffectiveDay(this.effectiveDay);
        if (StringUtils.isNotEmpty(this.ruleDesc))
            entity.setRuleDesc(HomeKeepingUtils.trimString(this.ruleDesc, 120));
        if (StringUtils.isNotEmpty(this.desc1))
            entity.setDesc1(HomeKeepingUtils.trimString(this.desc1, 120));
        return entity;
    }

    /**
     * Writes over an existing entity, and a null entity is ignored. Because effectiveDay, ruleDesc
     * and desc1 are set only on a condition, sending 0 days or empty text keeps the stored value,
     * while a null payment clears the stored one. id, name, orgId, orgType and salesCount are not
     * changed.
     */
    public void update(GiftbagProductInfoEntity entity)
    {
        if (entity == null)
            return;
        entity.setCategory(this.category);
        entity.setNstatus(this.nstatus==null? 0: this.nstatus);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setInventoryCount(this.inventoryCount);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setHeadImgJson(this.headImgJson);
        if (this.effectiveDay!=null && this.effectiveDay>0)
            entity.setEffectiveDay(this.effectiveDay);
        entity.setPayment(this.payment==null?null: Math.round(this.payment * 100));
        if (StringUtils.isNotEmpty(this.ruleDesc))
            entity.setRuleDesc(HomeKeepingUtils.trimString(this.ruleDesc, 120));
        if (StringUtils.isNotEmpty(this.desc1))
            entity.setDesc1(HomeKeepingUtils.trimString(this.desc1, 120));
    }

    /**
     * Appends one GiftbagPdLinkVO per entity without clearing the list first. Null or empty input
     * returns early and leaves the list as it was, possibly null.
     */
    public void copyGoodsList(List<GiftbagPdLinkEntity> goodsList) {
        if (goodsList == null || goodsList.isEmpty()) {
            return;
        }
        if (this.goodsList == null) {
            this.goodsList = Lists.newArrayList();
        }

        for (GiftbagPdLinkEntity goodslink : goodsList) {
            this.goodsList.add(new GiftbagPdLinkVO(goodslink));
        }
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Integer getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(Integer effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public List<GiftbagPdLinkVO> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GiftbagPdLinkVO> goodsList) {
        this.goodsList = goodsList;
    }
}
