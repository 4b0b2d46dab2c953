/*
 * Presents a salesman withdrawal log to the app. The entity constructor fills all thirteen fields
 * from the entity and converts the amount into a decimal. The no-argument constructor leaves every
 * field null, to be filled through the setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.vo;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;

public class SalesmanFetchLogAppVO {

	private Long id;
	
	private Long userId;
	
	private Integer userType;
	
	private Long corpId;
	
	private Long fetchTime;
	
	/**
	 * 个人提现接口付款金额
	 */	
	private Double fetchMoney;
	
	/**
	 * 错误信息
	 */	
	private String errorMsg;
	
	/**
	 * 是否提现成功: 0 提现失败, 1提现成功，其他待定
	 */	
	private Integer isSuccess;
	
	/**
	 * 支付方式
	 */
	private Integer payType;
	
	/**
	 * 审核结果
	 */
	private String auditMsg;
	/**
	 * 审核时间
	 */
	private Long auditTime;
	/**
	 * 审核人
	 */
	private Long auditUser;
	
	/*
	 * {@link AuditStateEnum}
	 */
	private Integer auditState;
	
	public SalesmanFetchLogAppVO()
	{
		
	}
	
	/**
	 * The entity must be non-null. Fields are copied one to one, except the amount, which is
	 * divided by 100.
	 */
	public SalesmanFetchLogAppVO(SalesmanFetchLogEntity entity)
	{
		this.id = entity.getId();
		this.fetchTime = entity.getFetchTime();
		// Multiplying by 1.0 forces floating-point division, so a stored 1250 becomes 12.5 rather
		// than being truncated to 12.
		this.fetchMoney = entity.getFetchMoney()*1.0/100;
		// SalesmanAppLogic sets this to 1 when the red packet is sent; a failed send deletes the
		// log instead, so no failed value is written there.
		this.isSuccess = entity.getIsSuccess();
		this.payType = entity.getPayType();
		this.errorMsg = entity.getErrorMsg();
		this.auditMsg = entity.getAuditMsg();
		this.auditTime = entity.getAuditTime();
		this.auditUser = entity.getAuditUser();
		// Holds an AuditStateEnum index; a successful send stores the Pass index.
		this.auditState = entity.getAuditState();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.corpId = entity.getCorpId();
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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


	public Long getCorpId() {
		return corpId;
	}


	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}


	public Long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(Long fetchTime) {
		this.fetchTime = fetchTime;
	}

	/**
	 * Returns the converted decimal amount, not the stored hundredths.
	 */
	public Double getFetchMoney() {
		return fetchMoney;
	}

	public void setFetchMoney(Double fetchMoney) {
		this.fetchMoney = fetchMoney;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Integer getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Integer isSuccess) {
		this.isSuccess = isSuccess;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getAuditMsg() {
		return auditMsg;
	}

	public void setAuditMsg(String auditMsg) {
		this.auditMsg = auditMsg;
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

	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}
	
}
