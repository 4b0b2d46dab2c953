/*
 * Built in two steps: the constructor takes the user's own coupon record (id, code, count,
 * validity), then copyOrgCoupon adds the coupon definition's name, discount, style and rules.
 * Until the second step runs those fields stay null. Nothing here checks that the coupon passed
 * matches couponId.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.coupon;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;

/**
 * A coupon the user holds, with the coupon's own data.
 */
public class WechatUserCouponVO {
	private Long id;
	private Long couponId;
	private String couponCode;
	private Integer count;
	private Long couponStartTime;
	private Long couponEndTime;
	private String name;
	private Integer discountType;
	/**
	 * In yuan, converted by copyOrgCoupon from the definition's hundredths.
	 */
	private Double money;
	/**
	 * Copied without division, unlike money, so it keeps the entity's own units; compare the two
	 * with care.
	 */
	private Integer minPayment;
	private String bgurl;
	private String textColor;
	private String ruleDesc;

	public WechatUserCouponVO() {
	}

	/**
	 * Copies six fields of the user's record; the definition fields are left for copyOrgCoupon.
	 */
	public WechatUserCouponVO(UserCouponEntity entity) {
		this.id = entity.getId();
		this.couponId = entity.getCouponId();
		this.couponCode = entity.getCouponCode();
		this.count = entity.getCount();
		this.couponStartTime = entity.getCouponStartTime();
		this.couponEndTime = entity.getCouponEndTime();
	}

	/**
	 * Overwrites seven fields each call; a null coupon throws NullPointerException.
	 */
	public void copyOrgCoupon(OrgCouponEntity coupon) {
		this.name = coupon.getName();
		this.discountType = coupon.getDiscountType();
		// Dividing by 100d keeps the fraction, so 500 becomes 5.0 and 1999 becomes 19.99; a null
		// amount stays null instead of failing on unboxing.
		this.money = coupon.getMoney() == null ? null : coupon.getMoney() / 100d;
		this.minPayment = coupon.getMinPayment();
		this.bgurl = coupon.getBgurl();
		this.textColor = coupon.getTextColor();
		this.ruleDesc = coupon.getRuleDesc();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Integer getMinPayment() {
		return minPayment;
	}

	public void setMinPayment(Integer minPayment) {
		this.minPayment = minPayment;
	}

	public String getBgurl() {
		return bgurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}
}
