/*
 * Maps a recharge-bonus activity to table t_activity_recharge, adding to the inherited activity
 * fields a cost amount and a gift amount, each held as a Long.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 充值赠送活动
 */
@Entity
@Table(name = "t_activity_recharge")
public class RechargeActivityEntity extends ActivityInfoEntity {

    private Long costMoney;
    private Long giftMoney;

    /**
     * The mapping annotations sit on the getters, so JPA reads and writes these columns through
     * the accessors, and both columns reject null.
     */
    @Column(name = "cost_money", nullable = false)
    public Long getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(Long costMoney) {
        this.costMoney = costMoney;
    }

    @Column(name = "gift_money", nullable = false)
    public Long getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(Long giftMoney) {
        this.giftMoney = giftMoney;
    }
}
