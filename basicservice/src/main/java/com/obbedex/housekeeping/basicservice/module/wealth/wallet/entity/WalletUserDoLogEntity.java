/*
 * Maps one row of t_user_wealth_wallet_log, which records a wallet action: the user (id, type and
 * a copied name) under a corp and an org, the doType and payType codes, the costMoney and
 * giftMoney amounts, the order (id, type and code) it belongs to, and a create time. Its amount
 * columns have the same names as the two money columns of UserWalletInfoEntity, and its user, org
 * and order columns match UserRechargeLogEntity. It has no payment, result or recharge-time
 * column.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User wallet log
 */
@Entity
@Table(name = "t_user_wealth_wallet_log")
public class WalletUserDoLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	/**
	 * userName and orderCode are copies kept in the log row, so they stay as written even if the
	 * user or the order changes later.
	 */
	private String userName;
	/**
	 * doType and payType are Integer codes with no range check in this class.
	 */
	private Integer doType;
	private Integer payType;
	private Long costMoney;
	private Long giftMoney;
	private Long orderId;
	private Integer orderType;
	private String orderCode;
	private Long createTime;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "do_type")
	public Integer getDoType() {
		return doType;
	}

	public void setDoType(Integer doType) {
		this.doType = doType;
	}

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Column(name = "cost_money")
	public Long getCostMoney() {
		return costMoney;
	}

	public void setCostMoney(Long costMoney) {
		this.costMoney = costMoney;
	}

	@Column(name = "gift_money")
	public Long getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(Long giftMoney) {
		this.giftMoney = giftMoney;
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

	@Column(name = "order_code")
	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
