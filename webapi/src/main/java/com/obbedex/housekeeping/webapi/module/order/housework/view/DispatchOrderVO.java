/*
 * Holds the data for dispatching an order: its id and code, the booked service time, the estimated
 * duration, a note, a pre-booking flag and the per-worker links for an order served by several
 * workers. It has no logic beyond accessors.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;

import java.util.List;

/**
 * 分派订单
 * 
 * 
 */
public class DispatchOrderVO extends BaseVO {

    /**
     * 订单ID
     */
    private Long id;

    /**
     * 订单码
     */
    private String code;

    /**
     * 预约服务时间
     */
    private Long bookTime;

    /**
     * 预计服务时长
     */
    private Integer estimatedServiceTime;

    /**
     * 备注
     */
    private String desc1;

    /**
     * 一单多阿姨信息
     */
    private List<OrderHouseWorkerLinkVO> orderhouseworkerlinkvo = Lists.newArrayList();
    /**
     * Boxed Integer flag with no default, so it is null until set; nothing in this class checks
     * which values it may take.
     */
    private Integer isPreBook;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public Integer getEstimatedServiceTime() {
        return estimatedServiceTime;
    }

    public void setEstimatedServiceTime(Integer estimatedServiceTime) {
        this.estimatedServiceTime = estimatedServiceTime;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that adds to it changes this VO.
     */
    public List<OrderHouseWorkerLinkVO> getOrderhouseworkerlinkvo() {
        return orderhouseworkerlinkvo;
    }

    /**
     * Replaces the list that starts as an empty ArrayList; passing null removes that default, and
     * the getter then returns null.
     */
    public void setOrderhouseworkerlinkvo(List<OrderHouseWorkerLinkVO> orderhouseworkerlinkvo) {
        this.orderhouseworkerlinkvo = orderhouseworkerlinkvo;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }


    public Integer getIsPreBook() {
        return isPreBook;
    }

    public void setIsPreBook(Integer isPreBook) {
        this.isPreBook = isPreBook;
    }
}
