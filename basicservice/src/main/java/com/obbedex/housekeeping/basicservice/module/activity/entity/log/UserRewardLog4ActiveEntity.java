/*
 * JPA entity for one row of t_activity_user_reward_log, mapped through the @Column annotations on
 * its getters. A row ties one reward to its activity (activeId with activityType, the same pair
 * the goods join link uses), to its source (fromType, fromOwnerId, fromOwneType), to the receiving
 * user and corp, and to the goods given. The goods details are stored as columns of the row
 * itself. Every field is boxed, so unset columns stay null.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity.log;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Goods a user was rewarded by an activity, with its source.
 */
@Entity
@Table(name = "t_activity_user_reward_log")
public class UserRewardLog4ActiveEntity extends AutoIdEntity {

	/**
	 * activeId only identifies an activity when read together with activityType, because each
	 * activity kind is mapped to its own table.
	 */
	private Long activeId;
	private Integer activityType;
	private Integer fromType;
	private Long fromOwnerId;
	/**
	 * The property fromOwneType and its column from_owne_type are spelled without the r. The
	 * column name must match the table, so correcting the spelling in the annotation alone breaks
	 * the mapping.
	 */
	private Integer fromOwneType;
	private Long userId;
	private Integer userType;
	private Long corpId;
	private Integer goodsType;
	private Long goodsId;
	private Integer goodsCount;
	/**
	 * goodsPricePolicy, goodsPerunit and goodsSpecs are held on the log row, so a log can be read
	 * without a join to the goods tables.
	 */
	private Integer goodsPricePolicy;
	private String goodsPerunit;
	private String goodsSpecs;
	/**
	 * goodsValue and goodsPrice are Integer, capped at 2,147,483,647, while goodsPayment is Long.
	 * Multiplying goodsPrice by goodsCount in int arithmetic, for example 100,000,000 by 30,
	 * overflows, so widen to long before multiplying.
	 */
	private Integer goodsValue;
	private Integer goodsPrice;
	private Long goodsPayment;
	private Long rewardTime;

	@Column(name = "active_id")
	public Long getActiveId() {
		return activeId;
	}

	public void setActiveId(Long activeId) {
		this.activeId = activeId;
	}

	@Column(name = "activity_type")
	public Integer getActivityType() {
		return activityType;
	}

	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	@Column(name = "from_type")
	public Integer getFromType() {
		return fromType;
	}

	public void setFromType(Integer fromType) {
		this.fromType = fromType;
	}

	@Column(name = "from_owner_id")
	public Long getFromOwnerId() {
		return fromOwnerId;
	}

	public void setFromOwnerId(Long fromOwnerId) {
		this.fromOwnerId = fromOwnerId;
	}

	@Column(name = "from_owne_type")
	public Integer getFromOwneType() {
		return fromOwneType;
	}

	public void setFromOwneType(Integer fromOwneType) {
		this.fromOwneType = fromOwneType;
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

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_count")
	public Integer getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(Integer goodsCount) {
		this.goodsCount = goodsCount;
	}

	@Column(name = "goods_price_policy")
	public Integer getGoodsPricePolicy() {
		return goodsPricePolicy;
	}

	public void setGoodsPricePolicy(Integer goodsPricePolicy) {
		this.goodsPricePolicy = goodsPricePolicy;
	}

	@Column(name = "goods_perunit")
	public String getGoodsPerunit() {
		return goodsPerunit;
	}

	public void setGoodsPerunit(String goodsPerunit) {
		this.goodsPerunit = goodsPerunit;
	}

	@Column(name = "goods_specs")
	public String getGoodsSpecs() {
		return goodsSpecs;
	}

	public void setGoodsSpecs(String goodsSpecs) {
		this.goodsSpecs = goodsSpecs;
	}

	@Column(name = "goods_value")
	public Integer getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Integer goodsValue) {
		this.goodsValue = goodsValue;
	}

	@Column(name = "goods_price")
	public Integer getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(Integer goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	@Column(name = "goods_payment")
	public Long getGoodsPayment() {
		return goodsPayment;
	}

	public void setGoodsPayment(Long goodsPayment) {
		this.goodsPayment = goodsPayment;
	}

	@Column(name = "reward_time")
	public Long getRewardTime() {
		return rewardTime;
	}

	public void setRewardTime(Long rewardTime) {
		this.rewardTime = rewardTime;
	}
}
