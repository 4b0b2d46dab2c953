/*
 * Maps one audit entry for an order onto a row of t_order_log. It records which order and order
 * type, a log class, who acted and from which IP, when, a text line, three numeric and one text
 * data slot, and the user's coordinates.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_order_log")
public class OrderLogEntity extends AutoIdEntity {
	/**
	 * orderId, orderType, logclass and logTime are the only columns declared not null, so each
	 * entry needs these four.
	 */
	private Long orderId;
	private Integer orderType;
	private String logclass;
    /**
     * The acting user's id, type, name and IP are all nullable, so an entry can be stored without
     * naming who acted.
     */
    private Long doUserId;
	private Integer doUserType;
	private String doUserName;
	private String doUserIp;
	private Long logTime;
	private String logText;
	private String orderCode;
	private Long doData1;
	private Long doData2;
	private Long doData3;
	private String doData10;
	private Long userLat;
	private Long userLng;

    @Column(name ="order_id" ,nullable = false)
    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    @Column(name ="order_type" ,nullable = false)
    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    /**
     * Limited to 64 characters and required.
     */
    @Column(name="logclass", length = 64, nullable = false)
    public String getLogclass() {
        return logclass;
    }

    public void setLogclass(String logclass) {
        this.logclass = logclass;
    }

    @Column(name ="do_user_id" ,nullable = true)
    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(Long doUserId) {
        this.doUserId = doUserId;
    }

    @Column(name ="do_user_type" ,nullable = true)
    public Integer getDoUserType() {
        return doUserType;
    }

    public void setDoUserType(Integer doUserType) {
        this.doUserType = doUserType;
    }

    @Column(name="do_user_name", length = 64)
    public String getDoUserName() {
        return doUserName;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    /**
     * The IP column allows 32 characters.
     */
    @Column(name="do_user_ip", length = 32)
    public String getDoUserIp() {
        return doUserIp;
    }

    public void setDoUserIp(String doUserIp) {
        this.doUserIp = doUserIp;
    }

    @Column(name ="log_time" ,nullable = false)
    public Long getLogTime() {
        return logTime;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    /**
     * Limited to 255 characters.
     */
    @Column(name="log_text", length = 255)
    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }

    /**
     * No length or nullable attribute is given, so JPA defaults apply.
     */
    @Column(name = "order_code")
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * do_data1 to do_data3 are Long and do_data10 is a String. This class gives no meaning to
     * their contents.
     */
    @Column(name = "do_data1")
    public Long getDoData1() {
        return doData1;
    }

    public void setDoData1(Long doData1) {
        this.doData1 = doData1;
    }

    @Column(name = "do_data2")
    public Long getDoData2() {
        return doData2;
    }

    public void setDoData2(Long doData2) {
        this.doData2 = doData2;
    }

    @Column(name = "do_data3")
    public Long getDoData3() {
        return doData3;
    }

    public void setDoData3(Long doData3) {
        this.doData3 = doData3;
    }

    @Column(name = "do_data10")
    public String getDoData10() {
        return doData10;
    }

    public void setDoData10(String doData10) {
        this.doData10 = doData10;
    }

    /**
     * The coordinates are Long, so they hold whole numbers only, and both columns are nullable by
     * default.
     */
    @Column(name = "user_lat")
    public Long getUserLat() {
        return userLat;
    }

    public void setUserLat(Long userLat) {
        this.userLat = userLat;
    }

    @Column(name = "user_lng")
    public Long getUserLng() {
        return userLng;
    }

    public void setUserLng(Long userLng) {
        this.userLng = userLng;
    }
}
