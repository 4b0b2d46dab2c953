/*
 * Builds the client view of one coupon usage record. The constructor copies stored fields from a
 * CouponUsedLogEntity, including orgId and orgType inherited from BaseVO. It leaves the coupon
 * face value and both user names empty. Callers fill those in afterwards through the setters that
 * take an OrgCouponEntity or an OrgUserEntity. Those setters ignore null or incomplete input, so a
 * failed lookup leaves the field null instead of throwing.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

/**
 * 优惠券使用记录实体类
 *
 */
public class CouponUsedLogVO extends BaseVO {
    private Long id;

    private Long pid;
    private Long corpId;

    private Long orderId;
    private Integer orderType;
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
    private String couponName;//优惠券的名称
    private Double couponMoney;//优惠券的面值

    private Long couponStartTime;//生效时间
    private Long couponEndTime;//到期时间

    public CouponUsedLogVO() {
    }

    /**
     * Copies ids, types, times and coupon fields straight across without conversion. couponMoney,
     * doUserName and toUserName stay null until the enrichment setters run. The entity is
     * dereferenced at once, so it must not be null.
     */
    public CouponUsedLogVO(CouponUsedLogEntity entity) {
        this.id = entity.getId();

        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();

        this.pid = entity.getPid();
        this.corpId = entity.getCorpId();

        this.orderId = entity.getOrderId();
        this.orderType = entity.getOrderType();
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
     * Fills couponMoney from the coupon definition by dividing its stored amount by 100, so 1999
     * becomes 19.99. A null coupon or a null amount leaves the current value unchanged. Both this
     * overload and setCouponMoney(Double) accept null, so a bare null argument is ambiguous and
     * does not compile.
     */
    public void setCouponMoney(OrgCouponEntity orgCouponEntity) {
        if (orgCouponEntity == null) {
            return;
        }
        if (orgCouponEntity.getMoney() == null) {
            return;
        }
        // Multiplying by 1.0 first forces floating-point division; with an integral amount, 1999 /
        // 100 alone would give 19.
        this.couponMoney = orgCouponEntity.getMoney() * 1.0 / 100;
    }

    /**
     * The user name is copied only when the user exists and carries an id; otherwise doUserName
     * keeps its previous value.
     */
    public void setDoUserInfo(OrgUserEntity orgUser) {
        if (orgUser == null) {
            return;
        }
        if (orgUser.getId() == null) {
            return;
        }
        this.doUserName = orgUser.getUserName();
    }

    /**
     * Follows the same rule as setDoUserInfo, applied to the receiving user's name.
     */
    public void setToUserInfo(OrgUserEntity orgUser) {
        if (orgUser == null) {
            return;
        }
        if (orgUser.getId() == null) {
            return;
        }
        this.toUserName = orgUser.getUserName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(Long doUserId) {
        this.doUserId = doUserId;
    }

    public Integer getDoUserType() {
        return doUserType;
    }

    public void setDoUserType(Integer doUserType) {
        this.doUserType = doUserType;
    }

    public Integer getDoType() {
        return doType;
    }

    public void setDoType(Integer doType) {
        this.doType = doType;
    }

    public Long getDoTime() {
        return doTime;
    }

    public void setDoTime(Long doTime) {
        this.doTime = doTime;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public Integer getToUserType() {
        return toUserType;
    }

    public void setToUserType(Integer toUserType) {
        this.toUserType = toUserType;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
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

    public String getDoUserName() {
        return doUserName;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public Double getCouponMoney() {
        return couponMoney;
    }

    /**
     * Takes a value that is already in whole units and does no division, unlike the entity
     * overload above.
     */
    public void setCouponMoney(Double couponMoney) {
        this.couponMoney = couponMoney;
    }
}
