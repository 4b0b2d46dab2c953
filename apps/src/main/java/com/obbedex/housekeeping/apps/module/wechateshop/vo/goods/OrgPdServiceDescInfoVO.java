/*
 * Builds the view object for a service-type goods detail from an OrgPdServiceEntity, then lets the
 * caller attach prices and a buy-give activity. The constructor copies the entity's fields and
 * fixes both goodsType and the inherited selfType to the service goods type. It also fills the
 * inherited orgId and orgType and derives a displayed sales count. copyPriceInfo and
 * copyActivityInfo are called after construction; each converts entities into their app view
 * objects and ignores null input.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.List;

/**
 * Commission ratio bounds and job level are carried alongside the goods data as raw integers, with
 * no scaling applied anywhere in this class.
 */
public class OrgPdServiceDescInfoVO  extends BaseVO {
    private Long goodsId;
    private Integer goodsType;
    private String name;
    private String headImg;
    private String desc1;
    private Integer nstatus;
    private Integer commissionRatio;
    private String category;
    private String descImgJson;
    private String headImgJson;
    private Long viewsalesCount;
    private Long inventoryCount;
    private Integer commissionMinRatio;
    private Integer commissionMaxRatio;
    private String jobName;
    //佣金等级控制
    private Integer jobMinLevel;
    private Integer effectiveDay;
    private Long startTime;
    private Long endTime;
    /**
     * Package-private and null until copyPriceInfo runs; after any call to copyPriceInfo it is
     * non-null, though possibly empty.
     */
    List<GoodsPrice4UserVO> priceList;
    /**
     * Stays null unless copyActivityInfo receives a non-null activity.
     */
    WechatActivityBaseVO activityBaseVO;

    /**
     * The entity must be non-null; every field is read from it directly.
     */
    public OrgPdServiceDescInfoVO(OrgPdServiceEntity entity) {
        // selfType gets the same service index as goodsType, so both mark this object as a service
        // goods.
        this.selfType = GoodsTypeEnum.service.getIndex();

        this.goodsId = entity.getId();
        this.goodsType = GoodsTypeEnum.service.getIndex();
        this.name = entity.getName();
        this.headImg = entity.getHeadImg();

        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.desc1 = entity.getDesc1();
        this.nstatus = entity.getNstatus();

        this.commissionRatio = entity.getCommissionRatio();

        this.category = entity.getCategory();
        this.descImgJson = entity.getDescImgJson();
        this.headImgJson = entity.getHeadImgJson();


        // Minimum and maximum commission ratios are copied as given; nothing here checks that the
        // minimum does not exceed the maximum.
        this.commissionMinRatio = entity.getCommissionMinRatio();
        this.commissionMaxRatio = entity.getCommissionMaxRatio();

        this.jobName = entity.getJobName();
        this.jobMinLevel = entity.getJobMinLevel();

        this.effectiveDay = entity.getEffectiveDay();

        this.inventoryCount = entity.getInventoryCount();
        // Displayed sales count: a null view count becomes 0, and when both the view count and the
        // real sales count are present they are summed. E.g. view 100 and sales 20 give 120, view
        // 5 with null sales gives 5, and null view with sales 30 gives 0, since the sum needs
        // both.
        this.viewsalesCount = entity.getViewsalesCount() == null ? 0 : entity.getViewsalesCount();
        if (entity.getSalesCount() != null && entity.getViewsalesCount() != null) {
            this.viewsalesCount = entity.getViewsalesCount() + entity.getSalesCount();
        }
    }

    /**
     * Replaces the price list with one GoodsPrice4UserVO per entity, in input order. A null or
     * empty input returns before clearing, so any prices already held are kept; the list is
     * created first, so it is never null after this call.
     */
    public void copyPriceInfo(List<GoodsPriceEntity> priceInfoList) {
        if (priceList == null) {
            priceList = Lists.newArrayList();
        }
        if (priceInfoList == null || priceInfoList.isEmpty()) {
            return;
        }

        // Clearing first means a second call with new prices replaces the old entries rather than
        // appending to them.
        this.priceList.clear();
        for (GoodsPriceEntity price : priceInfoList) {
            this.priceList.add(new GoodsPrice4UserVO(price));
        }
    }

    /**
     * A null activity returns early and keeps any activity view set earlier.
     */
    public void copyActivityInfo(BuyGiveActivityEntity activityInfo) {
        if (activityInfo == null) {
            return;
        }
        this.activityBaseVO = new WechatActivityBaseVO(activityInfo);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Integer getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Integer commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    /**
     * Never null when set by the constructor, because a null view count is replaced by 0;
     * setViewsalesCount can still store null.
     */
    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
    }

    public Long getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(Long inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public Integer getCommissionMinRatio() {
        return commissionMinRatio;
    }

    public void setCommissionMinRatio(Integer commissionMinRatio) {
        this.commissionMinRatio = commissionMinRatio;
    }

    public Integer getCommissionMaxRatio() {
        return commissionMaxRatio;
    }

    public void setCommissionMaxRatio(Integer commissionMaxRatio) {
        this.commissionMaxRatio = commissionMaxRatio;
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
     * Returns the held list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public List<GoodsPrice4UserVO> getPriceList() {
        return priceList;
    }

    /**
     * If a list is stored here and copyPriceInfo is later called with prices, that same list
     * object is cleared and refilled.
     */
    public void setPriceList(List<GoodsPrice4UserVO> priceList) {
        this.priceList = priceList;
    }


    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Integer getJobMinLevel() {
        return jobMinLevel;
    }

    public void setJobMinLevel(Integer jobMinLevel) {
        this.jobMinLevel = jobMinLevel;
    }

    public Integer getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(Integer effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    /**
     * Null when no activity was attached.
     */
    public WechatActivityBaseVO getActivityBaseVO() {
        return activityBaseVO;
    }

    public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
        this.activityBaseVO = activityBaseVO;
    }
}
