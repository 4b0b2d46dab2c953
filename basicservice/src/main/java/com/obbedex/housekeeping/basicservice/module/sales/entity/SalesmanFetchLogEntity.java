/*
 * Maps one withdrawal request row. It records who asked (corp, user id and type, phone), the
 * amount and time, and the pay type. It also records the audit outcome with its time, auditing
 * user and message, and the final success flag with an error message. SalesmanFetchOrderLinkEntity
 * rows point back to this row through fetchLogId to tie orders and per-order amounts to it.
 */
package com.obbedex.housekeeping.basicservice.module.sales.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Salesman fetch (withdraw) log
 */
@Entity
@Table(name = "t_salesman_fetch_log")
public class SalesmanFetchLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	private Integer userType;
	private String tel;
	/**
	 * The amount is a Long whose unit is not stated in this entity. Nothing here checks it against
	 * the sum of the linked order amounts.
	 */
	private Long fetchMoney;
	private Long fetchTime;
	private Integer payType;
	/**
	 * The audit fields and the success fields are separate columns. This entity enforces no order
	 * between audit and payout, so all of them may be null on a new row.
	 */
	private Integer auditState;
	private Long auditTime;
	/**
	 * This holds the auditing user's id as a Long, not a name.
	 */
	private Long auditUser;
	private String auditMsg;
	/**
	 * This Integer flag is paired with errorMsg. Nothing here keeps errorMsg empty when the flag
	 * marks success.
	 */
	private Integer isSuccess;
	private String errorMsg;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "tel")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "fetch_money")
	public Long getFetchMoney() {
		return fetchMoney;
	}

	public void setFetchMoney(Long fetchMoney) {
		this.fetchMoney = fetchMoney;
	}

	@Column(name = "fetch_time")
	public Long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(Long fetchTime) {
		this.fetchTime = fetchTime;
	}

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Column(name = "audit_state")
	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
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

	@Column(name = "audit_msg")
	public String getAuditMsg() {
		return auditMsg;
	}

	public void setAuditMsg(String auditMsg) {
		this.auditMsg = auditMsg;
	}

	@Column(name = "is_success")
	public Integer getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Integer isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Column(name = "error_msg")
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
