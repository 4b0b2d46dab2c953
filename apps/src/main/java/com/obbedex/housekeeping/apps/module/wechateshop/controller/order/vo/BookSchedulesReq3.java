package com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo;

/**
 * Request for the center's schedule of a service order between two days.
 */
public class BookSchedulesReq3 {
	/**
	 * All fields are boxed or strings, so a field missing from the JSON stays null rather than 0.
	 */
	private String code;
	private Long startDayTime;
	private Long endDayTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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
}
