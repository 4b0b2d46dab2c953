/*
 * Withdrawal record view for the workers' app: the entity constructor copies seven fields out of
 * UserFetchCashLogEntity, and the setters allow filling it without one. There is no method that
 * maps back to an entity.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.fetchCash;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;

/**
 * A worker's cash withdrawal record.
 */
public class UserFetchCashLog4AppVO {
	private Long id;
	/**
	 * Copied unchanged, with no division by 100 as WechatUserInfoVO does for wallet amounts, so it
	 * keeps the entity's unit.
	 */
	private Long fetchMoney;
	/**
	 * Long times copied as they are; neither fetchTime nor auditTime gets any formatting here.
	 */
	private Long fetchTime;
	private String bankCardNo;
	private Integer progress;
	private Integer auditState;
	private Long auditTime;

	public UserFetchCashLog4AppVO() {
	}

	/**
	 * A null entity fails with NullPointerException at the first getter.
	 */
	public UserFetchCashLog4AppVO(UserFetchCashLogEntity entity) {
		this.id = entity.getId();
		this.fetchMoney = entity.getFetchMoney();
		this.fetchTime = entity.getFetchTime();
		this.bankCardNo = entity.getBankCardNo();
		this.progress = entity.getProgress();
		this.auditState = entity.getAuditState();
		this.auditTime = entity.getAuditTime();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFetchMoney() {
		return fetchMoney;
	}

	public void setFetchMoney(Long fetchMoney) {
		this.fetchMoney = fetchMoney;
	}

	public Long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(Long fetchTime) {
		this.fetchTime = fetchTime;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	public Long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Long auditTime) {
		this.auditTime = auditTime;
	}
}
