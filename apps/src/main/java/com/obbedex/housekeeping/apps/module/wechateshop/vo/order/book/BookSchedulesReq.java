/*
 * A plain mutable holder: the caller sets orgId, orgType, dayTime and a list of SchedulesTime
 * slots and reads them back unchanged, with no checks, defaults or copying.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book;

import java.util.List;

/**
 * Request for the booking state of the given slots of one day.
 */
public class BookSchedulesReq {
	private Long orgId;
	private Integer orgType;
	private Long dayTime;
	/**
	 * Kept by reference, so the list given to setTimeList is the same list getTimeList returns.
	 */
	private List<SchedulesTime> timeList;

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

	public List<SchedulesTime> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<SchedulesTime> timeList) {
		this.timeList = timeList;
	}
}
