/*
 * Carries one wallet operation log entry to API responses: the corp and org it belongs to, the
 * user, the kind of operation, the amounts and the linked order. The entity constructor copies all
 * fifteen fields one to one, while the no-argument constructor and setters let it be filled field
 * by field instead. No field is derived or checked here, so codes such as doType and payType reach
 * the caller as the raw integers stored on the entity.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;

public class WalletUserDoLogVO {
	private Long id;
	/**
	 * corpId, orgId and orgType together place the entry; orgType is copied as a raw integer and
	 * is not checked against orgId.
	 */
	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	private String userName;
	private Integer doType;
	private Integer payType;
	/**
	 * Cost and gift amounts stay separate Long values; nothing here totals them.
	 */
	private Long costMoney;
	private Long giftMoney;
	/**
	 * orderId, orderType and orderCode are copied independently; nothing here keeps them
	 * consistent with one another.
	 */
	private Long orderId;
	private Integer orderType;
	private String orderCode;
	private Long createTime;

	public WalletUserDoLogVO() {
	}

	/**
	 * Copies each boxed value as is, so a null on the entity stays null here; a null entity throws
	 * NullPointerException.
	 */
	public WalletUserDoLogVO(WalletUserDoLogEntity entity) {
		this.id = entity.getId();
		this.corpId = entity.getCorpId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.doType = entity.getDoType();
		this.payType = entity.getPayType();
		this.costMoney = entity.getCostMoney();
		this.giftMoney = entity.getGiftMoney();
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.orderCode = entity.getOrderCode();
		this.createTime = entity.getCreateTime();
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

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getDoType() {
		return doType;
	}

	public void setDoType(Integer doType) {
		this.doType = doType;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Long getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(Long costMoney) {
		this.costMoney = costMoney;
	}

	public Long getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(Long giftMoney) {
		this.giftMoney = giftMoney;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
