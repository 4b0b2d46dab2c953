/*
 * Entity for table t_mgr_sms that keeps, per shop and month value, a free SMS count and a sent SMS
 * count, with its id from AutoIdEntity.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.sms.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_mgr_sms")
public class SmsMgrEntity extends AutoIdEntity {

    private Long shopId;

    private Long timeMonth; // camel case: MyBatis (mapUnderscoreToCamelCase) fills it from the time_month column

    private Long freeCount;

    private Long sendCount;

    @Column(name = "shopId")
    public Long getShopId() {
        return shopId;
    }
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    /**
     * Accessor names follow the column, not the field: getTime_month and setTime_month read and
     * write timeMonth.
     */
    @Column(name = "time_month")
    public Long getTime_month() {
        return timeMonth;
    }
    public void setTime_month(Long time_month) {
        this.timeMonth = time_month;
    }

    @Column(name = "free_count")
    public Long getFree_count() {
        return freeCount;
    }
    public void setFree_count(Long free_count) {
        this.freeCount = free_count;
    }

    @Column(name = "send_count")
    public Long getSend_count() {
        return sendCount;
    }
    public void setSend_count(Long send_count) {
        this.sendCount = send_count;
    }

}
