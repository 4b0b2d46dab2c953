/*
 * JPA entity for the t_finance_io_log table. It records an order-linked money amount with its
 * direction, style, audit details and the user, time and result of the action. Each column name is
 * declared on its getter, and the id comes from AutoIdEntity.
 */
package com.obbedex.housekeeping.basicservice.module.finance.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="t_finance_io_log")
public class FinanceIOLogEntity extends AutoIdEntity{

	/**
	 * Every field uses a wrapper type, so an unset value is null and each getter can return null.
	 */
	private Long corpId;

	private Long orderId;
	
	private Integer orderType;
	
	private Integer ioType;
	
	/**
	 * Held as a whole-number Long, so the amount cannot carry a fractional part.
	 */
	private Long money;
	
	private String ioStyle;
	
	private String auditReson;
	
	/**
	 * Like doTime, this time is kept as a plain Long rather than a date type.
	 */
	private Long auditTime;
	
	private Long auditUser;
	
	private Integer auditState;
	
	private Long doUserId;
	
	private Long doTime;
	
	private Integer doResult;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "order_id")
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	@Column(name = "order_type")
	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	@Column(name = "io_type")
	public Integer getIoType() {
		return ioType;
	}

	public void setIoType(Integer ioType) {
		this.ioType = ioType;
	}

	@Column(name = "money")
	public Long getMoney() {
		return money;
	}

	public void setMoney(Long money) {
		this.money = money;
	}

	@Column(name = "io_style")
	public String getIoStyle() {
		return ioStyle;
	}

	public void setIoStyle(String ioStyle) {
		this.ioStyle = ioStyle;
	}

	/**
	 * The property name and the column name audit_reson must stay matched; renaming only one of
	 * them breaks the mapping.
	 */
	@Column(name = "audit_reson")
	public String getAuditReson() {
		return auditReson;
	}

	public void setAuditReson(String auditReson) {
		this.auditReson = auditReson;
	}

	@Column(name = "audit_time")
	public Long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Long auditTime) {
		this.auditTime = auditTime;
	}

	@Column(name = "audit_user")
	public Long getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(Long auditUser) {
		this.auditUser = auditUser;
	}

	@Column(name = "audit_state")
	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	@Column(name = "do_user_id")
	public Long getDoUserId() {
		return doUserId;
	}

	public void setDoUserId(Long doUserId) {
		this.doUserId = doUserId;
	}

	@Column(name = "do_time")
	public Long getDoTime() {
		return doTime;
	}

	public void setDoTime(Long doTime) {
		this.doTime = doTime;
	}

	@Column(name = "do_result")
	public Integer getDoResult() {
		return doResult;
	}

	public void setDoResult(Integer doResult) {
		this.doResult = doResult;
	}
}
