/*
 * Maps one row of t_coupon_used_log, a record of a coupon action: which coupon (id, code, and a
 * copy of its name and validity window), how many, when and of which doType, who acted and for
 * whom, under which corp and org, and for which order. Each party is held as an id plus type pair:
 * doUser, toUser, org and order. In couponIsGivenAndUsed, the log that usedCoupon returns is
 * expected to have an id and the coupon's name, so it is filled from the coupon and saved when a
 * coupon is used.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Coupon used log
 */
@Entity
@Table(name = "t_coupon_used_log")
public class CouponUsedLogEntity extends AutoIdEntity {

	private Long pid;
	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long couponId;
	private String couponCode;
	/**
	 * couponName, couponStartTime and couponEndTime are copies held in the log row, so later edits
	 * to the coupon don't change what an existing log shows.
	 */
	private String couponName;
	private Long couponStartTime;
	private Long couponEndTime;
	/**
	 * count is a plain Integer column; in couponIsGivenAndUsed a use of 1 is logged while the
	 * user's held count drops from 3 to 2.
	 */
	private Integer count;
	private Long doTime;
	private Integer doType;
	/**
	 * doUserId/doUserType and toUserId/toUserType are separate pairs, so one row can name two
	 * different users.
	 */
	private Long doUserId;
	private Integer doUserType;
	private Long toUserId;
	private Integer toUserType;
	private Long orderId;
	private Integer orderType;

	@Column(name = "pid")
	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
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

	@Column(name = "coupon_id")
	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	@Column(name = "coupon_code")
	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	@Column(name = "coupon_name")
	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	@Column(name = "coupon_start_time")
	public Long getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponStartTime(Long couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	@Column(name = "coupon_end_time")
	public Long getCouponEndTime() {
		return couponEndTime;
	}

	public void setCouponEndTime(Long couponEndTime) {
		this.couponEndTime = couponEndTime;
	}

	@Column(name = "count")
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	@Column(name = "do_time")
	public Long getDoTime() {
		return doTime;
	}

	public void setDoTime(Long doTime) {
		this.doTime = doTime;
	}

	@Column(name = "do_type")
	public Integer getDoType() {
		return doType;
	}

	public void setDoType(Integer doType) {
		this.doType = doType;
	}

	@Column(name = "do_user_id")
	public Long getDoUserId() {
		return doUserId;
	}

	public void setDoUserId(Long doUserId) {
		this.doUserId = doUserId;
	}

	@Column(name = "do_user_type")
	public Integer getDoUserType() {
		return doUserType;
	}

	public void setDoUserType(Integer doUserType) {
		this.doUserType = doUserType;
	}

	@Column(name = "to_user_id")
	public Long getToUserId() {
		return toUserId;
	}

	public void setToUserId(Long toUserId) {
		this.toUserId = toUserId;
	}

	@Column(name = "to_user_type")
	public Integer getToUserType() {
		return toUserType;
	}

	public void setToUserType(Integer toUserType) {
		this.toUserType = toUserType;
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
}
