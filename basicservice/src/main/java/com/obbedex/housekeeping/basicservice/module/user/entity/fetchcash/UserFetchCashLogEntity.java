/*
 * Maps one row of t_user_fetch_cash_log, one cash withdrawal by a user. It holds the amount, the
 * request time, the bank card number used, a progress value, the audit state, time, user and
 * message, and an error message. The amount can be reached through two pairs of accessors that
 * share one field.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User fetch cash log
 */
@Entity
@Table(name = "t_user_fetch_cash_log")
public class UserFetchCashLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	private Integer userType;
	/**
	 * Whole-number Long with no unit fixed here; both the fetchMoney and cashMoney accessors read
	 * and write this one field.
	 */
	private Long fetchMoney;
	private Long fetchTime;
	private String bankCardNo;
	/**
	 * progress and auditState are separate Integer columns, so a row can change one without the
	 * other.
	 */
	private Integer progress;
	private Integer auditState;
	private Long auditTime;
	/**
	 * Holds the auditing user's id as a Long.
	 */
	private Long auditUser;
	private String auditMsg;
	/**
	 * A text column kept apart from auditMsg, so an error does not overwrite the audit message.
	 */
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

	@Column(name = "fetch_money")
	public Long getFetchMoney() {
		return fetchMoney;
	}

	public void setFetchMoney(Long fetchMoney) {
		this.fetchMoney = fetchMoney;
	}

	/** apps' name for fetch_money (no column of its own) */
	public Long getCashMoney() {
		// Returns the same field as getFetchMoney, so after setFetchMoney(500) this returns 500.
		return fetchMoney;
	}

	/**
	 * Writes the same field as setFetchMoney, so whichever of the two setters runs last sets the
	 * amount.
	 */
	public void setCashMoney(Long cashMoney) {
		this.fetchMoney = cashMoney;
	}

	@Column(name = "fetch_time")
	public Long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(Long fetchTime) {
		this.fetchTime = fetchTime;
	}

	@Column(name = "bank_card_no")
	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	@Column(name = "progress")
	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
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

	@Column(name = "error_msg")
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
