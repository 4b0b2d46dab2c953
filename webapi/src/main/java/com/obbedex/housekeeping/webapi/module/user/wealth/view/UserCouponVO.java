/*
 * Carries one user coupon record to API responses, with the entity constructor copying the
 * entity's fields one to one. The nested coupon view is not filled by that constructor. It stays
 * null until copyCouponInfo is called with a non-null coupon entity, so callers make that second
 * call after construction when the coupon details are needed.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

public class UserCouponVO {
	private Long id;
	private Long userId;
	private Integer userType;
	private Long couponId;
	private String couponCode;
	private Integer count;
	private Long couponStartTime;
	private Long couponEndTime;
	/**
	 * Null after the entity constructor; only copyCouponInfo or setCouponVO fill it.
	 */
	private OrgCouponVO couponVO;

	public UserCouponVO() {
	}

	/**
	 * Copies every field except couponVO straight from the entity, so null values stay null; a
	 * null entity throws NullPointerException.
	 */
	public UserCouponVO(UserCouponEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.couponId = entity.getCouponId();
		this.couponCode = entity.getCouponCode();
		this.count = entity.getCount();
		this.couponStartTime = entity.getCouponStartTime();
		this.couponEndTime = entity.getCouponEndTime();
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

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Long getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponStartTime(Long couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	public Long getCouponEndTime() {
		return couponEndTime;
	}

	public void setCouponEndTime(Long couponEndTime) {
		this.couponEndTime = couponEndTime;
	}

	public OrgCouponVO getCouponVO() {
		return couponVO;
	}

	public void setCouponVO(OrgCouponVO couponVO) {
		this.couponVO = couponVO;
	}

	/**
	 * A null coupon returns early and leaves any couponVO already set in place rather than
	 * clearing it.
	 */
	public void copyCouponInfo(OrgCouponEntity couponInfo) {
		if (couponInfo == null) return;
		this.couponVO = new OrgCouponVO(couponInfo);
	}
}
