/*
 * Maps t_user_wealth_wallet, a wallet per user id and type within an org, holding points, credits
 * and three money amounts as Long columns. The tests expect createUserWallet to return the same
 * wallet when called twice for one user, getUserWallet to find it by user id and type, and
 * updatePoints to add to points: 5 then 3 gives 8 on a fresh wallet.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User wallet
 */
@Entity
@Table(name = "t_user_wealth_wallet")
public class UserWalletInfoEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	private Long orgId;
	private Integer orgType;
	private Long points;
	private Long credits;
	private Long costMoney;
	private Long giftMoney;
	/**
	 * frozenMoney is a separate column from costMoney and giftMoney; this class keeps no total, so
	 * any sum of the three must be worked out by callers.
	 */
	private Long frozenMoney;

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

	@Column(name = "points")
	public Long getPoints() {
		return points;
	}

	public void setPoints(Long points) {
		this.points = points;
	}

	@Column(name = "credits")
	public Long getCredits() {
		return credits;
	}

	public void setCredits(Long credits) {
		this.credits = credits;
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

	@Column(name = "frozen_money")
	public Long getFrozenMoney() {
		return frozenMoney;
	}

	public void setFrozenMoney(Long frozenMoney) {
		this.frozenMoney = frozenMoney;
	}
}
