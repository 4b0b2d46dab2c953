/*
 * Holds booking and dispatch counts for one org, day and start/end window, copied field by field
 * from a ScheduleBookInfo4ICE. The public fields can be read directly or through the getters and
 * setters, which do no checking or conversion.
 */
package com.obbedex.housekeeping.webapi.module.order.book.vo;

import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;

public class ScheduleBookInfoVO {
    /**
     * All fields use wrapper types, so any value missing from the source stays null rather than
     * becoming zero.
     */
    public Long orgId;
    public Integer orgType;
    public Long dayTime;
    public Integer startTime;
    public Integer endTime;
    public Integer haveDispatchOrderCount;
    public Integer unDispatchOrderCount;
    /**
     * Stored exactly as given: nothing here checks that it equals haveDispatchWorkerCount plus
     * unDispatchWorkerCount.
     */
    public Integer houseWorkerCount;
    public Integer haveDispatchWorkerCount;
    public Integer unDispatchWorkerCount;
    /**
     * Kept as the Integer passed in; no yes/no meaning is applied to its value in this class.
     */
    public Integer canBook;

    /**
     * Leaves every field null, so callers who fill the object through setters get null for any
     * field they skip.
     */
    public ScheduleBookInfoVO() {
    }

    /**
     * Copies all eleven fields by direct assignment. A null argument throws NullPointerException
     * on the first read. A field added to both types must also be copied here, or it stays null.
     */
    public ScheduleBookInfoVO(ScheduleBookInfo4ICE scheduleBookInfo4ICE) {
        this.orgId = scheduleBookInfo4ICE.orgId;
        this.orgType = scheduleBookInfo4ICE.orgType;
        this.dayTime = scheduleBookInfo4ICE.dayTime;
        this.startTime = scheduleBookInfo4ICE.startTime;
        this.endTime = scheduleBookInfo4ICE.endTime;
        this.haveDispatchOrderCount = scheduleBookInfo4ICE.haveDispatchOrderCount;
        this.unDispatchOrderCount = scheduleBookInfo4ICE.unDispatchOrderCount;
        this.houseWorkerCount = scheduleBookInfo4ICE.houseWorkerCount;
        this.haveDispatchWorkerCount = scheduleBookInfo4ICE.haveDispatchWorkerCount;
        this.unDispatchWorkerCount = scheduleBookInfo4ICE.unDispatchWorkerCount;
        this.canBook = scheduleBookInfo4ICE.canBook;
    }

    public Long getOrgId() {
        return this.orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgType() {
        return this.orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Long getDayTime() {
        return this.dayTime;
    }

    public void setDayTime(Long dayTime) {
        this.dayTime = dayTime;
    }

    public Integer getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getHaveDispatchOrderCount() {
        return this.haveDispatchOrderCount;
    }

    public void setHaveDispatchOrderCount(Integer haveDispatchOrderCount) {
        this.haveDispatchOrderCount = haveDispatchOrderCount;
    }

    public Integer getUnDispatchOrderCount() {
        return this.unDispatchOrderCount;
    }

    public void setUnDispatchOrderCount(Integer unDispatchOrderCount) {
        this.unDispatchOrderCount = unDispatchOrderCount;
    }

    public Integer getHouseWorkerCount() {
        return this.houseWorkerCount;
    }

    public void setHouseWorkerCount(Integer houseWorkerCount) {
        this.houseWorkerCount = houseWorkerCount;
    }

    public Integer getHaveDispatchWorkerCount() {
        return this.haveDispatchWorkerCount;
    }

    public void setHaveDispatchWorkerCount(Integer haveDispatchWorkerCount) {
        this.haveDispatchWorkerCount = haveDispatchWorkerCount;
    }

    public Integer getUnDispatchWorkerCount() {
        return this.unDispatchWorkerCount;
    }

    public void setUnDispatchWorkerCount(Integer unDispatchWorkerCount) {
        this.unDispatchWorkerCount = unDispatchWorkerCount;
    }

    /**
     * Returns the boxed value without unboxing, so a null canBook reaches the caller as null.
     */
    public Integer getCanBook() {
        return this.canBook;
    }

    public void setCanBook(Integer canBook) {
        this.canBook = canBook;
    }
}
