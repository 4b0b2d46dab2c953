/*
 * One slot holder, read and written only through its getters and setters; BookSchedulesReq and
 * BookSchedulesReq2 carry lists of it.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book;

/**
 * One booking time slot of a day; start and end are minutes from 00:00.
 */
public class SchedulesTime {
	private Long id;
	private Long dayTime;
	/**
	 * Example: startTime 540 and endTime 600 give 09:00 to 10:00, as 540 = 9 × 60.
	 */
	private Integer startTime;
	private Integer endTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
}
