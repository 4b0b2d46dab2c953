/*
 * Carries one points-shop link to the WeChat client. The constructor copies the entity's fields,
 * including orgId and orgType, which live in BaseVO rather than here. copyGoodsInfo then attaches
 * a brief product view built from the product record. The controller's listing builds one instance
 * per link and calls copyGoodsInfo right after; apart from those two members the class is plain
 * getters and setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.pointseshop.vo;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.goods.GoodsBriefInfoVO;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

public class PointsGoodsLink4WechatVO extends BaseVO {

    private Long id;
    private Long goodsId;
    private Integer goodsType;
    private String perunit;
    private String specs;
    private Integer points;
    private String desc1;
    private Integer limitCount;
    private Integer saleCount;
    private Integer nstatus;
    private Integer sort;

    /**
     * Stays null until copyGoodsInfo receives a non-null product record.
     */
    private GoodsBriefInfoVO goodsInfoVO;

    /**
     * Leaves every field null.
     */
    public PointsGoodsLink4WechatVO(){}

    /**
     * Copies field by field with no null check, so a null entity throws NullPointerException at
     * its first getter.
     */
    public PointsGoodsLink4WechatVO(PointsGoodsLinkEntity entity) {
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.goodsId = entity.getGoodsId();
        this.goodsType = entity.getGoodsType();
        this.perunit = entity.getPerunit();
        this.specs = entity.getSpecs();
        this.points = entity.getPoints();
        this.desc1 = entity.getDesc1();
        this.limitCount = entity.getLimitCount();
        this.saleCount = entity.getSaleCount();
        this.sort = entity.getSort();
        this.nstatus = entity.getNstatus();
    }

    /**
     * A null info is ignored and any earlier goodsInfoVO is kept; otherwise the field is replaced
     * by a new GoodsBriefInfoVO.
     */
    public void copyGoodsInfo(GoodsInfoEntity info){
        if (info == null){
            return;
        }
        this.goodsInfoVO = new GoodsBriefInfoVO(info);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    public Integer getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(Integer saleCount) {
        this.saleCount = saleCount;
    }

    public GoodsBriefInfoVO getGoodsInfoVO() {
        return goodsInfoVO;
    }

    public void setGoodsInfoVO(GoodsBriefInfoVO goodsInfoVO) {
        this.goodsInfoVO = goodsInfoVO;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
