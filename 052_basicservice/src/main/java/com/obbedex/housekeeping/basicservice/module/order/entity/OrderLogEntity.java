package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An append-only style record of actions taken on an order, with who did it and when.
 */
@Entity
@Table(name = "t_order_log")
public class OrderLogEntity extends AutoIdEntity {
	private Long orderId;
	/**
	 * orderType is needed with orderId because logs from more than one order kind may share this
	 * table.
	 */
	private Integer orderType;
	/**
	 * Required and limited to 64 characters; it sorts log entries into kinds.
	 */
	private String logclass;
    /**
     * The user fields may be null, so system actions can be logged without a user.
     */
    private Long doUserId;
	private Integer doUserType;
	private String doUserName;
	/**
	 * Limited to 32 characters, which is longer than an IPv4 text address of up to 15 characters.
	 */
	private String doUserIp;
	private Long logTime;
	private String logText;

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

    @Column(name="do_user_ip", length = 32)
    public String getDoUserIp() {
        return doUserIp;
    }

    public void setDoUserIp(String doUserIp) {
        this.doUserIp = doUserIp;
    }

    /**
     * Required, so every entry must carry a time before insert.
     */
    @Column(name ="log_time" ,nullable = false)
    public Long getLogTime() {
        return logTime;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    /**
     * Longer text beyond 255 characters will not fit the column.
     */
    @Column(name="log_text", length = 255)
    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }
}
