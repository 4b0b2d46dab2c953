/*
 * Carries the input for assigning a house worker to an existing order: the order code, the mobile
 * of the worker to assign, a note, a split ratio and a list of further worker links. It is a plain
 * holder with getters and setters and no logic.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;

import java.util.List;

/**
 * 添加订单操作后台VO
 * 
 * 
 */
public class AddHouseWorkerOrderVO extends BaseVO {

    /**
     * 订单号
     */
    private String orderCode;

    /**
     * 要分配的阿姨电话
     */
    private String houseWorkerMobile;

    /**
     * 备注
     */
    private String desc1;

    /**
     * 分成比例
     */
    private Double dividedRatio;

    /**
     * Starts as null, unlike the pre-filled list in DispatchOrderVO, so callers must check for
     * null before iterating it.
     */
    private List<OrderHouseWorkerLinkVO> othersWorkerList;
    
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getHouseWorkerMobile() {
        return houseWorkerMobile;
    }

    public void setHouseWorkerMobile(String houseWorkerMobile) {
        this.houseWorkerMobile = houseWorkerMobile;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Boxed Double, so it is null when no ratio was supplied; nothing here checks its range.
     */
    public Double getDividedRatio() {
        return dividedRatio;
    }

    public void setDividedRatio(Double dividedRatio) {
        this.dividedRatio = dividedRatio;
    }

    public List<OrderHouseWorkerLinkVO> getOthersWorkerList() {
        return othersWorkerList;
    }

    public void setOthersWorkerList(List<OrderHouseWorkerLinkVO> othersWorkerList) {
        this.othersWorkerList = othersWorkerList;
    }

}
