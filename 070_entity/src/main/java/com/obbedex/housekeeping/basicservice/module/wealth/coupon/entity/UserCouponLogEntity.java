/*
 * Maps a coupon log row to t_user_wealth_coupon_log for JPA. It adds the coupon's id, name,
 * background URL and start and end times to the columns inherited from the wealth log entity.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWealthLogEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 
 * 描述: 优惠券日志表
 */
@Entity
@Table(name = "t_user_wealth_coupon_log")
public class UserCouponLogEntity extends UserWealthLogEntity {

	/**
	 * The mapping annotations sit on the getters, so JPA reads and writes through these accessors,
	 * and renaming a getter changes the mapped property.
	 */
	private Long couponId;
	private String couponName;
	private String couponBgurl;
	private Long couponStartTime;
	private Long couponEndTime;

	/**
	 * coupon_id and coupon_name are the only columns here declared not nullable.
	 */
	@Column(name = "coupon_id", nullable = false)
	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	@Column(name = "coupon_name", length = 64, nullable = false)
	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	@Column(name = "coupon_bgurl", length = 255)
	public String getCouponBgurl() {
		return couponBgurl;
	}

	public void setCouponBgurl(String couponBgurl) {
		this.couponBgurl = couponBgurl;
	}

	/**
	 * The start and end times are nullable Long columns, and no unit is fixed here.
	 */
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
