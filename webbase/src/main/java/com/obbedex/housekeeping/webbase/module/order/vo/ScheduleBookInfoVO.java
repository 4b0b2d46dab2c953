/*
 * Holds one organization's booking-capacity figures for a day and its time window, as a mutable
 * bean whose public fields and getters/setters reach the same storage. It is filled either from a
 * ScheduleBookInfo4ICE service record, which copies every value, or from an
 * OrgScheduleConfigEntity, which supplies only the org and its start and end times. In that second
 * case the remaining figures stay null until a setter fills them.
 */
package com.obbedex.housekeeping.webbase.module.order.vo;

import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;

public class ScheduleBookInfoVO {
    public Long orgId;//团体id',
    public Integer orgType; //团体类型',
    public Long dayTime; //时间，凌晨时间戳',
    public Integer startTime; //开始时间',
    public Integer endTime; //结束时间',
    public Integer haveDispatchOrderCount;//今日已派单量',
    public Integer unDispatchOrderCount;//今日未派单量',
    public Integer houseWorkerCount;//店属家庭保洁员数量',
    public Integer haveDispatchWorkerCount;//已排班家政服务员',
    public Integer unDispatchWorkerCount;//未排班家政服务员',
    public Integer canBook;//是否可预约库存',
    /**
     * The only private field, so outside code reaches it only through getTipMsg and setTipMsg.
     */
    private String tipMsg;//提示信息

    /**
     * Leaves every field null; all values must then come from setters or direct field writes.
     */
    public ScheduleBookInfoVO() {
    }

    /**
     * Copies all twelve values one to one; the source's tipsMsg lands in tipMsg. A null info
     * throws NullPointerException on the first read.
     */
    public ScheduleBookInfoVO(ScheduleBookInfo4ICE info) {
        this.orgId = info.orgId;
        this.orgType = info.orgType;
        this.dayTime = info.dayTime;
        this.startTime = info.startTime;
        this.endTime = info.endTime;
        this.haveDispatchOrderCount = info.haveDispatchOrderCount;
        this.unDispatchOrderCount = info.unDispatchOrderCount;
        this.houseWorkerCount = info.houseWorkerCount;
        this.haveDispatchWorkerCount = info.haveDispatchWorkerCount;
        this.unDispatchWorkerCount = info.unDispatchWorkerCount;
        this.canBook = info.canBook;
        this.tipMsg = info.tipsMsg;
    }

    /**
     * Takes only the org identity and time window from the configuration. dayTime, the five
     * counts, canBook and tipMsg stay null, so readers must handle null or set them afterwards.
     */
    public ScheduleBookInfoVO(OrgScheduleConfigEntity info){
        this.orgId = info.getOrgId();
        this.orgType = info.getOrgType();
        this.startTime = info.getStartTime();
        this.endTime = info.getEndTime();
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

    public Long getDayTime() {
        return dayTime;
    }

    public void setDayTime(Long dayTime) {
        this.dayTime = dayTime;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getHaveDispatchOrderCount() {
        return haveDispatchOrderCount;
    }

    public void setHaveDispatchOrderCount(Integer haveDispatchOrderCount) {
        this.haveDispatchOrderCount = haveDispatchOrderCount;
    }

    public Integer getUnDispatchOrderCount() {
        return unDispatchOrderCount;
    }

    public void setUnDispatchOrderCount(Integer unDispatchOrderCount) {
        this.unDispatchOrderCount = unDispatchOrderCount;
    }

    public Integer getHouseWorkerCount() {
        return houseWorkerCount;
    }

    public void setHouseWorkerCount(Integer houseWorkerCount) {
        this.houseWorkerCount = houseWorkerCount;
    }

    public Integer getHaveDispatchWorkerCount() {
        return haveDispatchWorkerCount;
    }

    public void setHaveDispatchWorkerCount(Integer haveDispatchWorkerCount) {
        this.haveDispatchWorkerCount = haveDispatchWorkerCount;
    }

    public Integer getUnDispatchWorkerCount() {
        return unDispatchWorkerCount;
    }

    public void setUnDispatchWorkerCount(Integer unDispatchWorkerCount) {
        this.unDispatchWorkerCount = unDispatchWorkerCount;
    }

    public Integer getCanBook() {
        return canBook;
    }

    public void setCanBook(Integer canBook) {
        this.canBook = canBook;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }
}
