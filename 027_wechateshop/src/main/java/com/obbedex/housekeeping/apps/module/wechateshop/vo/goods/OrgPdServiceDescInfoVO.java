/*
 * Builds the detail view of a service-type product for the WeChat shop. The constructor copies the
 * OrgPdServiceEntity fields, sets goodsType and the inherited selfType to the service index, and
 * folds the view and sales counts into one number; org id and type go into fields inherited from
 * BaseVO. copyPriceInfo and copyActivityInfo are called separately to attach price specs as
 * GoodsPrice4UserVO entries and a buy-and-give activity as a WechatActivityBaseVO. Until those
 * calls run, the price list and the activity view stay null.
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
 * 服务详情/体验
 */
public class OrgPdServiceDescInfoVO extends BaseVO {

    /**
     * Taken from the service entity's id, so it identifies the service record itself.
     */
    private Long goodsId;
    // 商品类型
    private Integer goodsType;
    // 商品名称
    private String name;
    // 商品头图（主图）
    private String headImg;
    // 商品描述
    private String desc1;

    // 状态
    private Integer nstatus;
    // 服务佣金比例
    private Integer commissionRatio;

    private String category;

    // 商品详情图片数组
    private String descImgJson;
    // 商品头图数组
    private String headImgJson;

    //浏览数：销售数+浏览数
    private Long viewsalesCount;

    // 服务佣金比例
    private Integer commissionMinRatio;
    private Integer commissionMaxRatio;
    private Integer jobMinLevel;
    private String jobName;
    /**
     * Copied unchanged from the entity, as is endTime; no unit conversion is done here.
     */
    private Long startTime;
    private Long endTime;

    // 商品规格详情
    List<GoodsPrice4UserVO> priceList;
    /**
     * Null unless copyActivityInfo is called with a non-null activity or the setter is used.
     */
    WechatActivityBaseVO activityBaseVO;

    /**
     * There is no no-argument constructor, so every instance starts from an entity; a null entity
     * fails at the first entity getter, after selfType is set.
     */
    public OrgPdServiceDescInfoVO(OrgPdServiceEntity orgPdService) {
        selfType = GoodsTypeEnum.service.getIndex();
        this.goodsId = orgPdService.getId();
        this.goodsType = GoodsTypeEnum.service.getIndex();
        this.name = orgPdService.getName();
        this.headImg = orgPdService.getHeadImg();
        this.orgId = orgPdService.getOrgId();
        this.orgType = orgPdService.getOrgType();
        this.startTime = orgPdService.getStartTime();
        this.endTime = orgPdService.getEndTime();
        this.desc1 = orgPdService.getDesc1();
        this.nstatus = orgPdService.getNstatus();
        this.commissionRatio = orgPdService.getCommissionRatio();
        this.category = orgPdService.getCategory();
        this.descImgJson = orgPdService.getDescImgJson();
        this.headImgJson = orgPdService.getHeadImgJson();
        // Adds the two counts into one figure, so a service with 120 views and 30 sales shows 150.
        this.viewsalesCount = orgPdService.getViewsalesCount() + orgPdService.getSalesCount();

        this.commissionMinRatio = orgPdService.getCommissionMinRatio();
        this.commissionMaxRatio = orgPdService.getCommissionMaxRatio();
        this.jobName = orgPdService.getJobName();
        this.jobMinLevel = orgPdService.getJobMinLevel();
    }

    /**
     * Leaves priceList non-null in every case, because the list is created before the input is
     * checked. A null or empty argument keeps any entries already present. A non-empty argument
     * clears them and adds one GoodsPrice4UserVO per entity, in input order.
     */
    public void copyPriceInfo(List<GoodsPriceEntity> priceInfoList) {
        if (this.priceList == null) {
            this.priceList = Lists.newArrayList();
        }
        if (priceInfoList == null || priceInfoList.isEmpty()) {
            return;
        }

        this.priceList.clear();
        for (GoodsPriceEntity price : priceInfoList) {
            this.priceList.add(new GoodsPrice4UserVO(price));
        }
    }

    // 拷贝活动信息
    public void copyActivityInfo(BuyGiveActivityEntity activityInfo) {
        // A null activity returns early and keeps any activity view set before, instead of
        // clearing it.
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

    public Long getViewsalesCount() {
        return viewsalesCount;
    }

    public void setViewsalesCount(Long viewsalesCount) {
        this.viewsalesCount = viewsalesCount;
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
     * Returns null until copyPriceInfo or the setter has run, since the constructor does not
     * create the list.
     */
    public List<GoodsPrice4UserVO> getPriceList() {
        return priceList;
    }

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

    public WechatActivityBaseVO getActivityBaseVO() {
        return activityBaseVO;
    }

    public void setActivityBaseVO(WechatActivityBaseVO activityBaseVO) {
        this.activityBaseVO = activityBaseVO;
    }
}
