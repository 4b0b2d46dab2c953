/*
 * Maps one row of table t_user_wealth_coupon_log by adding coupon details (id, name, background,
 * start and end time) to the fields inherited from UserWealthLogEntity. Column mappings sit on the
 * getters, so persistence reads and writes each value through its getter and setter pair rather
 * than through the fields directly.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.housekeeping.basicservice.module.wealth.log.UserWealthLogEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户钱包优惠券 领取 | 消耗 Log
 **/
@Entity
@Table(name = "t_user_wealth_coupon_log")
public class UserCouponLogEntity extends UserWealthLogEntity {
    /**
     * 优惠券ID
     */
    private Long couponId;

    /**
     * 优惠券名称
     */
    private String couponName;

    /**
     * 优惠券背景
     */
    private String couponBgurl;

    /**
     * 优惠券生效时间
     */
    private Long couponStartTime;
    /**
     * 优惠券过期时间
     */
    private Long couponEndTime;

    /**
     * The public no-argument constructor lets the persistence layer create instances before
     * filling them through the setters.
     */
    public UserCouponLogEntity() {
    }

    /**
     * Id and name are the only non-nullable coupon columns here, so a log row cannot be saved
     * without them.
     */
    @Column(name = "coupon_id", nullable = false)
    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    /**
     * The column holds at most 64 characters of the coupon name.
     */
    @Column(name = "coupon_name", nullable = false, length = 64)
    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * Background and the two times may be null, since their columns leave nullable at its default.
     */
    @Column(name = "coupon_bgurl", length = 255)
    public String getCouponBgurl() {
        return couponBgurl;
    }

    public void setCouponBgurl(String couponBgurl) {
        this.couponBgurl = couponBgurl;
    }

    /**
     * Times are stored as plain Long values; the mapping itself sets no unit or format.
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
