/*
 * Carries one recharge log entry to API responses. The entity constructor copies its thirteen
 * fields one to one with no conversion or checks. The no-argument constructor and the setters let
 * the object be filled field by field instead, for example by a JSON binder. Nothing here derives
 * one field from another, so amounts and times read back exactly as the entity held them.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;

public class UserRechargeLogVO {
	private Long id;
	private Long userId;
	private Integer userType;
	private Long orderId;
	private Integer orderType;
	private String userName;
	private String orderCode;
	private Integer payType;
	/**
	 * Cost and gift amounts are kept apart as two Long values; nothing in this class adds them or
	 * converts their unit.
	 */
	private Long costMoney;
	private Long giftMoney;
	/**
	 * rechargeTime and createTime are separate copied Long values; neither is set from the other
	 * here.
	 */
	private Long rechargeTime;
	/**
	 * result is copied as the entity's integer code, with no mapping to text.
	 */
	private Integer result;
	private Long createTime;

	public UserRechargeLogVO() {
	}

	/**
	 * Each boxed value is copied as is, so null entity fields give null here; a null entity throws
	 * NullPointerException.
	 */
	public UserRechargeLogVO(UserRechargeLogEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.userName = entity.getUserName();
		this.orderCode = entity.getOrderCode();
		this.payType = entity.getPayType();
		this.costMoney = entity.getCostMoney();
		this.giftMoney = entity.getGiftMoney();
		this.rechargeTime = entity.getRechargeTime();
		this.result = entity.getResult();
		this.createTime = entity.getCreateTime();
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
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

	public Long getRechargeTime() {
		return rechargeTime;
	}

	public void setRechargeTime(Long rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
