package com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Per-shop monthly SMS record of free allowance and sent count, stored in t_mgr_sms.
 */
@Entity
@Table(name = "t_mgr_sms")
public class SmsMgrEntity extends AutoIdEntity {

    private Long shopId;

    /**
     * Identifies the month that the counts belong to.
     */
    private Long time_month;

    /**
     * The number of free messages for the shop in that month.
     */
    private Long free_count;

    /**
     * The number of messages sent in that month.
     */
    private Long send_count;

    /**
     * Column mappings are declared on the getters, so JPA uses property access for this entity.
     */
    @Column(name = "shopId")
    public Long getShopId() {
        return shopId;
    }
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    @Column(name = "time_month")
    public Long getTime_month() {
        return time_month;
    }
    public void setTime_month(Long time_month) {
        this.time_month = time_month;
    }

    @Column(name = "free_count")
    public Long getFree_count() {
        return free_count;
    }
    public void setFree_count(Long free_count) {
        this.free_count = free_count;
    }

    @Column(name = "send_count")
    public Long getSend_count() {
        return send_count;
    }
    public void setSend_count(Long send_count) {
        this.send_count = send_count;
    }

}
