/*
 * Presents a user's wallet balance within one organisation. It converts the three stored money
 * amounts from hundredths to whole units and copies points and credits unchanged. The no-argument
 * constructor leaves every field null so the bean can be filled through its setters.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;

public class UserWalletInfoVO {
    private Long id;

    // 所属商户的org
    private Long orgId;
    private Integer orgType;

    // 用户
    private Long userId;
    private Integer userType;

    // 现金(可提现)
    private Double costMoney;
    // 赠送金额(不可提现，只能消费)
    private Double giftMoney;
    // 冻结资金
    private Double frozenMoney;
    // 约定:【金额为元（100）】--》【金额为分（1）】<--->*100

    // 积点
    private Long points;

    // 信用
    private Long credits;

    public UserWalletInfoVO() {
    }

    /**
     * Each money field becomes 0.0 when the stored amount is null, so this constructor never
     * yields a null balance. For example, a stored costMoney of 12345 becomes 123.45, with the 1.0
     * factor keeping the division in floating point. Points and credits pass through as they are,
     * null included.
     */
    public UserWalletInfoVO(UserWalletInfoEntity entity) {
        this.id = entity.getId();

        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();

        this.userId = entity.getUserId();
        this.userType = entity.getUserType();

        this.points = entity.getPoints();

        this.credits = entity.getCredits();

        this.costMoney = entity.getCostMoney() == null ? 0D : entity.getCostMoney() * 1.0 / 100;
        this.giftMoney = entity.getGiftMoney() == null ? 0D : entity.getGiftMoney() * 1.0 / 100;
        this.frozenMoney = entity.getFrozenMoney() == null ? 0D : entity.getFrozenMoney() * 1.0 / 100;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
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

    public Double getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(Double costMoney) {
        this.costMoney = costMoney;
    }

    public Double getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(Double giftMoney) {
        this.giftMoney = giftMoney;
    }

    public Double getFrozenMoney() {
        return frozenMoney;
    }

    public void setFrozenMoney(Double frozenMoney) {
        this.frozenMoney = frozenMoney;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long points) {
        this.points = points;
    }

    public Long getCredits() {
        return credits;
    }

    public void setCredits(Long credits) {
        this.credits = credits;
    }
}
