/*
 * Same holder shape as BookSchedulesReq, with the single dayTime replaced by a startDayTime and
 * endDayTime pair; each value is stored and returned as given.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order.book;

import java.util.List;

/**
 * Request for the booking state between two days.
 */
public class BookSchedulesReq2 {
	private Long orgId;
	private Integer orgType;
	/**
	 * Nothing here checks that both ends are set or that startDayTime is not after endDayTime; the
	 * holder accepts any pair.
	 */
	private Long startDayTime;
	private Long endDayTime;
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

	public Long getStartDayTime() {
		return startDayTime;
	}

	public void setStartDayTime(Long startDayTime) {
		this.startDayTime = startDayTime;
	}

	public Long getEndDayTime() {
		return endDayTime;
	}

	public void setEndDayTime(Long endDayTime) {
		this.endDayTime = endDayTime;
	}

	public List<SchedulesTime> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<SchedulesTime> timeList) {
		this.timeList = timeList;
	}
}
