/*
 * Holds one order log record as a view object and converts it to and from OrderLogEntity. The
 * entity constructor reads the fields it copies from an entity through its getters. toEntity
 * builds a new entity from this object's own fields through the entity's setters, so a round trip
 * goes entity, view, entity. Between those steps the getters and setters read and replace single
 * fields with no checks. Every field is a wrapper type that may stay null, and no state is shared
 * beyond the fields of one instance.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

/**
 * 订单日志
 */
public class OrderLogVO extends BaseVO {

    /**
     * Identifier of the log record, copied straight to and from the entity's id; it is null when
     * the object was made with the no-argument constructor and never set.
     */
    private Long id;
    /**
     * 订单编码
     */
    private String orderCode;
    /**
     * 生活服务订单类型
     */
    private Integer orderType;
    /**
     * 订单操作类型
     */
    private Integer orderDoType;
    /**
     * 附加数据1
     */
    private Long doData1;
    /**
     * 附加数据2
     */
    private Long doData2;
    /**
     * 附加数据3
     */
    private Long doData3;
    /**
     * 附加数据10
     */
    private String doData10;
    /**
     * 操作用户id
     */
    private Long doUserId;
    /**
     * 操作用户角色类型
     */
    private Integer doUserType;
    /**
     * 操作用户姓名
     */
    private String doUserName;
    /**
     * 记录时间
     */
    private Long logTime;
    /**
     * 用户纬度
     */
    private Long userLat;
    /**
     * 用户经度
     */
    private Long userLng;

    /**
     * Leaves every field null, so values must come from the setters before toEntity is called, or
     * the built entity will carry nulls.
     */
    public OrderLogVO() {
    }

    /**
     * Copies field by field from the given entity. A null entity throws NullPointerException on
     * the first getter call. No value is checked or converted, so nulls in the entity stay null
     * here.
     */
    public OrderLogVO(OrderLogEntity entity) {
        this.id = entity.getId();
        this.orderCode = entity.getOrderCode();
        this.orderType = entity.getOrderType();
        this.doData1 = entity.getDoData1();
        this.doData2 = entity.getDoData2();
        this.doData3 = entity.getDoData3();
        this.doData10 = entity.getDoData10();
        this.doUserId = entity.getDoUserId();
        this.doUserType = entity.getDoUserType();
        this.doUserName = entity.getDoUserName();
        this.logTime = entity.getLogTime();
        this.userLat = entity.getUserLat();
        this.userLng = entity.getUserLng();
    }

    /**
     * Builds a new entity from this instance's own fields on each call. Later changes to the
     * returned entity do not touch this object, since the copied values are immutable String, Long
     * and Integer objects.
     */
    public OrderLogEntity toEntity(OrderLogVO vo) {
        OrderLogEntity entity = new OrderLogEntity();
        entity.setId(this.id);
        entity.setOrderCode(this.orderCode);
        entity.setOrderType(this.orderType);
        entity.setDoData1(this.doData1);
        entity.setDoData2(this.doData2);
        entity.setDoData3(this.doData3);
        entity.setDoData10(this.doData10);
        entity.setDoUserId(this.doUserId);
        entity.setDoUserType(this.doUserType);
        entity.setDoUserName(this.doUserName);
        entity.setLogTime(this.logTime);
        entity.setUserLat(this.userLat);
        entity.setUserLng(this.userLng);
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getOrderDoType() {
        return orderDoType;
    }

    public void setOrderDoType(Integer orderDoType) {
        this.orderDoType = orderDoType;
    }

    public Long getDoData1() {
        return doData1;
    }

    public void setDoData1(Long doData1) {
        this.doData1 = doData1;
    }

    public Long getDoData2() {
        return doData2;
    }

    public void setDoData2(Long doData2) {
        this.doData2 = doData2;
    }

    public Long getDoData3() {
        return doData3;
    }

    public void setDoData3(Long doData3) {
        this.doData3 = doData3;
    }

    public String getDoData10() {
        return doData10;
    }

    public void setDoData10(String doData10) {
        this.doData10 = doData10;
    }

    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(Long doUserId) {
        this.doUserId = doUserId;
    }

    public Integer getDoUserType() {
        return doUserType;
    }

    public void setDoUserType(Integer doUserType) {
        this.doUserType = doUserType;
    }

    public String getDoUserName() {
        return doUserName;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    public Long getLogTime() {
        return logTime;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    /**
     * Latitude and longitude are whole Long values passed through unchanged in both conversions,
     * so no scaling of coordinates happens in this class.
     */
    public Long getUserLat() {
        return userLat;
    }

    public void setUserLat(Long userLat) {
        this.userLat = userLat;
    }

    public Long getUserLng() {
        return userLng;
    }

    public void setUserLng(Long userLng) {
        this.userLng = userLng;
    }
}
