/*
 * Turns one OrgPdServiceEntity into a view object for a service goods item, with an optional list
 * of per-user price views. The constructor copies the entity's fields once, fixes the goods type
 * to the service value and merges two sales counters into one; it leaves the price list null.
 * CopyPriceInfo then takes the item's GoodsPriceEntity rows and wraps each one in a
 * GoodsPrice4UserVO. After that the object is plain data, read and overwritten through its getters
 * and setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.List;

//服务 描述信息
public class OrgPdServiceDescInfoVO {

    /**
     * Copies fields one to one from the entity, whose getters are called straight away, so the
     * entity must not be null. Nothing here reads or fills priceList.
     */
    public OrgPdServiceDescInfoVO(OrgPdServiceEntity entity){
        this.goodsId = entity.getId();
        // The goods type comes from the enum, not from the entity, so every object built here
        // reports the service type.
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
        // Shown sales are the entity's view-sales figure plus its real sales count, e.g. 100 and
        // 25 give 125. If these getters return boxed numbers, a null in either makes the unboxing
        // throw NullPointerException.
        this.viewsalesCount = entity.getViewsalesCount()+entity.getSalesCount();
        this.commissionMinRatio = entity.getCommissionMinRatio();
        this.commissionMaxRatio = entity.getCommissionMaxRatio();
        this.jobName = entity.getJobName();
        this.jobMinLevel = entity.getJobMinLevel();
    }

    /**
     * Replaces the price list with one GoodsPrice4UserVO per entity, in input order, and leaves
     * priceList non-null afterwards.
     */
    public void CopyPriceInfo(List<GoodsPriceEntity>priceInfoList){
        // The list is created before the empty-input check, so even a call with null input turns a
        // null priceList into an empty one.
        if(this.priceList==null){
            this.priceList = Lists.newArrayList();
        }
        // Null or empty input keeps the entries the list already has instead of clearing them:
        // with two entries present, passing an empty list still leaves two.
        if(priceInfoList==null || priceInfoList.isEmpty()){
            return;
        }
        // Clears the existing list object in place; if it came from setPriceList, the caller's own
        // list is emptied and refilled as well.
        this.priceList.clear();
        for(GoodsPriceEntity price:priceInfoList){
            this.priceList.add(new GoodsPrice4UserVO(price));
        }
    }


    private Long goodsId;
    private Integer goodsType;
    private Long orgId;
    private Integer orgType;
    private String name;
    private String headImg;
    private String desc1;
    private Integer nstatus;
    private Integer commissionRatio;
    private String category;

    private String descImgJson;

    private String headImgJson;

    private Long viewsalesCount;

    private Integer commissionMinRatio;

    private Integer commissionMaxRatio;

    private String jobName;

    private Integer jobMinLevel;

    private Long startTime;
    private Long endTime;

    /**
     * Package-private, unlike the other fields, and null until CopyPriceInfo or setPriceList runs.
     */
    List<GoodsPrice4UserVO> priceList;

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
     * Returns the internal list itself, which is null when neither CopyPriceInfo nor setPriceList
     * has run.
     */
    public List<GoodsPrice4UserVO> getPriceList() {
        return priceList;
    }

    /**
     * Keeps the given reference rather than a copy, so later CopyPriceInfo calls change this same
     * list.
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
}
