/*
 * Holds one coupon-use log record for display. The entity constructor copies the stored log
 * fields, including the orgId and orgType fields inherited from BaseVO. It leaves the two user
 * names and the coupon money null, so callers build it first and then pass the related user and
 * coupon records to the matching setters. Those setters do nothing on null input, so the fields
 * keep their earlier values. The plain setters below can still overwrite any of these values
 * afterwards.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;

public class CouponUsedLogVO extends BaseVO {
    private Long id;
    private Long pid;
    private Long corpId;
    private String orderCode;
    private Integer count;

    private Long doUserId;
    private Integer doUserType;
    private String doUserName;

    private Integer doType;
    private Long doTime;

    private Long toUserId;
    private Integer toUserType;
    private String toUserName;


    private Long couponId;
    private String couponName;
    /**
     * Never copied from the log entity; it is set only through either setCouponMoney overload.
     */
    private Double couponMoney;
    private Long couponStartTime;
    private Long couponEndTime;

    public CouponUsedLogVO() {
    }

    /**
     * The entity is dereferenced without a check, so a null argument throws NullPointerException.
     * doUserName, toUserName and couponMoney are not set here; the lookup setters fill them
     * afterwards.
     */
    public CouponUsedLogVO(final CouponUsedLogEntity entity) {
        this.id = entity.getId();

        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();

        this.pid = entity.getPid();
        this.corpId = entity.getCorpId();
        this.orderCode = entity.getOrderCode();

        this.count = entity.getCount();

        this.doUserId = entity.getDoUserId();
        this.doUserType = entity.getDoUserType();

        this.doType = entity.getDoType();
        this.doTime = entity.getDoTime();

        this.toUserId = entity.getToUserId();
        this.toUserType = entity.getToUserType();



        this.couponId = entity.getCouponId();
        this.couponName = entity.getCouponName();
        this.couponStartTime = entity.getCouponStartTime();
        this.couponEndTime = entity.getCouponEndTime();

    }

    /**
     * Because this overload and setCouponMoney(Double) both take a reference type, a call with a
     * literal null is ambiguous and will not compile unless the argument is cast.
     */
    public void setCouponMoney(final OrgCouponEntity orgCouponEntity) {
        if (null == orgCouponEntity) {
            return;
        }

        // A coupon without a money value leaves couponMoney unchanged instead of failing when the
        // value is converted.
        if (null == orgCouponEntity.getMoney()) {
            return;
        }

        // The stored value is divided by 100, and the multiplication by 1.0 keeps the division in
        // floating point, so 1250 becomes 12.5.
        this.couponMoney = orgCouponEntity.getMoney() * 1.0 / 100;
    }

    /**
     * The name is copied only when the user record exists and has an id; otherwise doUserName
     * keeps its previous value. A record with an id but a null user name still sets doUserName to
     * null.
     */
    public void setDoUserInfo(final OrgUserEntity orgUser) {
        if (null == orgUser) {
            return;
        }

        if (null == orgUser.getId()) {
            return;
        }

        this.doUserName = orgUser.getUserName();
    }

    /**
     * Uses the same guards as setDoUserInfo, so a missing record or id leaves toUserName
     * untouched.
     */
    public void setToUserInfo(final OrgUserEntity orgUser) {
        if (null == orgUser) {
            return;
        }

        if (null == orgUser.getId()) {
            return;
        }

        this.toUserName = orgUser.getUserName();
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(final Long pid) {
        this.pid = pid;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(final Long corpId) {
        this.corpId = corpId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(final String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(final Long doUserId) {
        this.doUserId = doUserId;
    }

    public Integer getDoUserType() {
        return doUserType;
    }

    public void setDoUserType(final Integer doUserType) {
        this.doUserType = doUserType;
    }

    public Integer getDoType() {
        return doType;
    }

    public void setDoType(final Integer doType) {
        this.doType = doType;
    }

    public Long getDoTime() {
        return doTime;
    }

    public void setDoTime(final Long doTime) {
        this.doTime = doTime;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(final Long toUserId) {
        this.toUserId = toUserId;
    }

    public Integer getToUserType() {
        return toUserType;
    }

    public void setToUserType(final Integer toUserType) {
        this.toUserType = toUserType;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(final Long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(final String couponName) {
        this.couponName = couponName;
    }

    public Long getCouponStartTime() {
        return couponStartTime;
    }

    public void setCouponStartTime(final Long couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public Long getCouponEndTime() {
        return couponEndTime;
    }

    public void setCouponEndTime(final Long couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public String getDoUserName() {
        return doUserName;
    }

    /**
     * Sets the name directly with no checks, overwriting any value set by setDoUserInfo.
     */
    public void setDoUserName(final String doUserName) {
        this.doUserName = doUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(final String toUserName) {
        this.toUserName = toUserName;
    }

    public Double getCouponMoney() {
        return couponMoney;
    }

    /**
     * Stores the value as given, with no division by 100, and replaces any amount computed from a
     * coupon record; null is accepted.
     */
    public void setCouponMoney(final Double couponMoney) {
        this.couponMoney = couponMoney;
    }
}
