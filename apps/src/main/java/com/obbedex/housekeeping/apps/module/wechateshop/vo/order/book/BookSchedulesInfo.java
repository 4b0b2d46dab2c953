/*
 * Converts a ScheduleBookInfo4ICE record into a slot view. The constructor folds dispatched and
 * undispatched order counts into one booked count and renames tipsMsg to tipMsg. id and
 * maxBookOrderCount are not taken from the record and stay null unless set through their setters.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book;

import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;

/**
 * Booking state of one time slot.
 */
public class BookSchedulesInfo {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Long dayTime;
	/**
	 * startTime and endTime are Integers separate from dayTime, copied from the record as they
	 * come.
	 */
	private Integer startTime;
	private Integer endTime;
	/**
	 * Sum of the record's two order counts, not a figure read from it directly.
	 */
	private Integer bookedOrderCount;
	private Integer maxBookOrderCount;
	private Integer canBook;
	private String tipMsg;

	public BookSchedulesInfo() {
	}

	/**
	 * 3 dispatched plus 2 undispatched orders give bookedOrderCount 5. canBook and the tip message
	 * are copied unchanged; a null info throws NullPointerException.
	 */
	public BookSchedulesInfo(ScheduleBookInfo4ICE info) {
		this.orgId = info.orgId;
		this.orgType = info.orgType;
		this.dayTime = info.dayTime;
		this.startTime = info.startTime;
		this.endTime = info.endTime;
		this.bookedOrderCount = info.haveDispatchOrderCount + info.unDispatchOrderCount;
		this.canBook = info.canBook;
		this.tipMsg = info.tipsMsg;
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

	public Integer getBookedOrderCount() {
		return bookedOrderCount;
	}

	public void setBookedOrderCount(Integer bookedOrderCount) {
		this.bookedOrderCount = bookedOrderCount;
	}

	public Integer getMaxBookOrderCount() {
		return maxBookOrderCount;
	}

	public void setMaxBookOrderCount(Integer maxBookOrderCount) {
		this.maxBookOrderCount = maxBookOrderCount;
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
