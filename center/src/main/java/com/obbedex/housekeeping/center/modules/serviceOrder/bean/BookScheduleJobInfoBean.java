/*
 * Mutable booking counters for one organisation and one day, tied to a fixed schedule config, org
 * id, org type and day. They split order and worker counts into dispatched and undispatched, and
 * carry a bookable flag and a tip message. The counters are AtomicIntegers so holders of the
 * shared instances can change them in place. resetJobInfo zeroes them without replacing the
 * objects.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder.bean;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;

import java.util.concurrent.atomic.AtomicInteger;

public class BookScheduleJobInfoBean {
    private final OrgScheduleConfigEntity config;
    private final Long orgId;
    private final Integer orgType;
    private final Long dayTime;
    private AtomicInteger haveDispatchOrderCount;
    private AtomicInteger unDispatchOrderCount;
    //用户[orgId + orgType] 拥有的小时工人数
    private AtomicInteger houseWorkerCount;
    private AtomicInteger haveDispatchWorkerCount;
    private AtomicInteger unDispatchWorkerCount;
    private Integer canBook;    // 1:可预约
    private String tipsMsg;     // 提示信息

    /**
     * Every counter starts at 0 and canBook at 0, which is not the value marked bookable. tipsMsg
     * stays null until set.
     */
    public BookScheduleJobInfoBean(OrgScheduleConfigEntity config, Long orgId, Integer orgType, Long dayTime) {
        this.config = config;
        this.orgId = orgId;
        this.orgType = orgType;

        haveDispatchOrderCount = new AtomicInteger(0);
        unDispatchOrderCount = new AtomicInteger(0);
        houseWorkerCount = new AtomicInteger(0);
        haveDispatchWorkerCount = new AtomicInteger(0);
        unDispatchWorkerCount = new AtomicInteger(0);
        canBook = 0;
        this.dayTime = dayTime;
    }

    /**
     * Zeroes the five counters and canBook in place, so references already handed out by the
     * getters still point at live counters. Config, ids, day and tipsMsg are kept, so an earlier
     * tip survives a reset.
     */
    public void resetJobInfo(){
        try {
            houseWorkerCount.set(0);
            haveDispatchOrderCount.set(0);
            unDispatchOrderCount.set(0);
            haveDispatchWorkerCount.set(0);
            unDispatchWorkerCount.set(0);
            canBook = 0;
        }catch (Exception e){

        }
    }

    public OrgScheduleConfigEntity getConfig() {
        return config;
    }

    /**
     * Returns the live counter, not a snapshot; incrementing it changes this bean directly.
     */
    public AtomicInteger getHaveDispatchOrderCount() {
        return haveDispatchOrderCount;
    }

    /**
     * Replaces the counter object itself, as the other counter setters do. Anyone still holding
     * the old AtomicInteger no longer affects this bean, and a later reset does not touch that old
     * object.
     */
    public void setHaveDispatchOrderCount(AtomicInteger haveDispatchOrderCount) {
        this.haveDispatchOrderCount = haveDispatchOrderCount;
    }

    public AtomicInteger getUnDispatchOrderCount() {
        return unDispatchOrderCount;
    }

    public void setUnDispatchOrderCount(AtomicInteger unDispatchOrderCount) {
        this.unDispatchOrderCount = unDispatchOrderCount;
    }

    public AtomicInteger getHouseWorkerCount() {
        return houseWorkerCount;
    }

    public void setHouseWorkerCount(AtomicInteger houseWorkerCount) {
        this.houseWorkerCount = houseWorkerCount;
    }

    public AtomicInteger getHaveDispatchWorkerCount() {
        return haveDispatchWorkerCount;
    }

    public void setHaveDispatchWorkerCount(AtomicInteger haveDispatchWorkerCount) {
        this.haveDispatchWorkerCount = haveDispatchWorkerCount;
    }

    public AtomicInteger getUnDispatchWorkerCount() {
        return unDispatchWorkerCount;
    }

    public void setUnDispatchWorkerCount(AtomicInteger unDispatchWorkerCount) {
        this.unDispatchWorkerCount = unDispatchWorkerCount;
    }

    public Integer getCanBook() {
        return canBook;
    }

    public void setCanBook(Integer canBook) {
        this.canBook = canBook;
    }

    public Long getDayTime() {
        return dayTime;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public String getTipsMsg() {
        return tipsMsg;
    }

    public void setTipsMsg(String tipsMsg) {
        this.tipsMsg = tipsMsg;
    }
}
