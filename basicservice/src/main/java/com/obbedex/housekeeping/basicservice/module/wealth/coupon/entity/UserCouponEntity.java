/*
 * Maps a row of t_user_wealth_coupon: how many of one coupon a user, named by id and type, holds,
 * with the coupon's code and validity window copied in. The tests expect one row per user and
 * coupon, whose count grows on each give and shrinks on each use: giving 2 and then 1 leaves 3,
 * and using 1 then leaves 2.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Coupons a user holds
 */
@Entity
@Table(name = "t_user_wealth_coupon")
public class UserCouponEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	private Long couponId;
	private String couponCode;
	/**
	 * count is checked before a use: with 2 held, using 3 is refused and the count stays 2, while
	 * using exactly 2 succeeds.
	 */
	private Integer count;
	private Long couponStartTime;
	private Long couponEndTime;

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

	@Column(name = "count")
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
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
}
