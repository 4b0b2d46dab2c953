/*
 * Maps one row of the t_order_log table: a log entry tied to an order by its code and type,
 * recording who acted, where, when and some free text. The JPA annotations sit on the getters, so
 * the persistence provider reads and writes values through these accessors. The id is inherited
 * from AutoIdEntity. Order code, order type, logclass and log time must be set before saving,
 * because their columns are declared nullable = false.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_order_log")
public class OrderLogEntity extends AutoIdEntity {

    private String orderCode;
    private Integer orderType;
    private String logclass;
    /**
     * Three numeric slots and one text slot (do_data1 to do_data3 and do_data10) hold extra values
     * for the entry; the shown code gives them no fixed meaning.
     */
    private Long doData1;
    private Long doData2;
    private Long doData3;
    private String doData10;
    /**
     * The acting user is kept as plain id, type and name columns, so the row keeps whatever values
     * were set when the entry was written.
     */
    private Long doUserId;
    private Integer doUserType;
    private String doUserName;
    /**
     * Latitude and longitude are held as Long values, so a fractional coordinate has to be scaled
     * to an integer before it is set.
     */
    private Long userLat;
    private Long userLng;
    private Long userAddress;
    private Long logTime;
    private String logText;

    @Column(name = "order_code", length = 64, nullable = false)
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    @Column(name="order_type", nullable = false)
    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    @Column(name="logclass", length = 64, nullable = false)
    public String getLogclass() {
        return logclass;
    }

    public void setLogclass(String logclass) {
        this.logclass = logclass;
    }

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

    @Column(name = "do_data10", length = 64)
    public String getDoData10() {
        return doData10;
    }

    public void setDoData10(String doData10) {
        this.doData10 = doData10;
    }

    @Column(name="do_user_id")
    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(Long doUserId) {
        this.doUserId = doUserId;
    }

    @Column(name="do_user_type")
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
     * The class fixes no unit for the log time, and its column is non-null, so every entry needs
     * it.
     */
    @Column(name="log_time", nullable = false)
    public Long  getLogTime() {
        return logTime;
    }

    public void setLogTime(Long  logTime) {
        this.logTime = logTime;
    }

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

    @Column(name = "user_address", length = 255)
    public Long getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(Long userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * The column mapping caps the log text at 255 characters.
     */
    @Column(name = "log_text", length = 255)
    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }
}
