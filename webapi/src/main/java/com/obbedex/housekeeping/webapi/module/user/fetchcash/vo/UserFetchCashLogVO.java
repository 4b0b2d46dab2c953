/*
 * Carries one cash-withdrawal log record to the web layer. The entity constructor copies the
 * stored columns, and the caller then attaches the requesting user, the auditing user and any
 * messages through setters. No method here derives or checks a value. Every field is a nullable
 * wrapper, so an unset value reaches the client as null rather than zero.
 */
package com.obbedex.housekeeping.webapi.module.user.fetchcash.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

public class UserFetchCashLogVO {
	private Long id;
	private Long corpId;
	private Long userId;
	private Integer userType;
	private Long fetchMoney;
	private Long fetchTime;
	private String bankCardNo;
	private Integer progress;
	private Integer auditState;
	private Long auditTime;
	private Long auditUser;
	/**
	 * Filled only through setUserVO. Neither constructor sets it, so it stays null until a caller
	 * resolves userId into a user view.
	 */
	private OrgUserVO userVO;
	/**
	 * Works like userVO but for the auditUser id, and stays null until set.
	 */
	private OrgUserVO auditUserVO;
	/**
	 * auditMsg and errorMsg have no counterpart in the entity constructor and are only set through
	 * their setters.
	 */
	private String auditMsg;
	private String errorMsg;

	/**
	 * Leaves every field null, so all values must arrive through the setters.
	 */
	public UserFetchCashLogVO() {
	}

	/**
	 * Copies eleven fields from the entity one to one. The entity must not be null, because the
	 * first getter call on it would throw NullPointerException. fetchMoney is copied as the same
	 * Long, with no unit change.
	 */
	public UserFetchCashLogVO(UserFetchCashLogEntity entity) {
		this.id = entity.getId();
		this.corpId = entity.getCorpId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.fetchMoney = entity.getFetchMoney();
		this.fetchTime = entity.getFetchTime();
		this.bankCardNo = entity.getBankCardNo();
		this.progress = entity.getProgress();
		this.auditState = entity.getAuditState();
		this.auditTime = entity.getAuditTime();
		this.auditUser = entity.getAuditUser();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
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

	public Long getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(Long auditUser) {
		this.auditUser = auditUser;
	}

	public OrgUserVO getUserVO() {
		return userVO;
	}

	public void setUserVO(OrgUserVO userVO) {
		this.userVO = userVO;
	}

	public OrgUserVO getAuditUserVO() {
		return auditUserVO;
	}

	public void setAuditUserVO(OrgUserVO auditUserVO) {
		this.auditUserVO = auditUserVO;
	}

	public String getAuditMsg() {
		return auditMsg;
	}

	public void setAuditMsg(String auditMsg) {
		this.auditMsg = auditMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
