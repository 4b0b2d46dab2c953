/*
 * Maps one row of t_user_wealth_recharge_log, which records a recharge by a user (id and type)
 * within a corp and an org (id and type), tied to an order by id, type and code. It keeps three
 * Long amounts (costMoney, giftMoney, payment), the pay type, a recharge time, a result code and a
 * create time. All values are nullable wrappers mapped on the getters. The getters come in a
 * different order from the fields, which doesn't affect the mapping because each getter names its
 * own column.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User recharge log
 */
@Entity
@Table(name = "t_user_wealth_recharge_log")
public class UserRechargeLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	private Long orderId;
	private Integer orderType;
	/**
	 * userName and orderCode are stored in the row beside userId and orderId, so reading the log
	 * needs no lookup in other tables, and these copies don't follow later changes.
	 */
	private String userName;
	private String orderCode;
	private Integer payType;
	/**
	 * costMoney and giftMoney share their names with the money columns of UserWalletInfoEntity and
	 * WalletUserDoLogEntity, so the same two amounts can be followed across wallet, recharge log
	 * and wallet log.
	 */
	private Long costMoney;
	private Long giftMoney;
	private Long payment;
	/**
	 * rechargeTime and createTime are separate columns, so one row can hold two different times.
	 */
	private Long rechargeTime;
	private Integer result;
	private Long createTime;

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

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "order_code")
	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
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

	@Column(name = "payment")
	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	@Column(name = "recharge_time")
	public Long getRechargeTime() {
		return rechargeTime;
	}

	public void setRechargeTime(Long rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	@Column(name = "result")
	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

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
}
