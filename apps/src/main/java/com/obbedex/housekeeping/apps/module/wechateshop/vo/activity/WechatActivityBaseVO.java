/*
 * Keeps the id, description and time window of an ActivityInfoEntity.
 * GoodsBriefInfoVO.copyActivityInfo builds one through the second constructor, only when the
 * activity is not null.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;

/**
 * Brief view of the activity a goods takes part in.
 */
public class WechatActivityBaseVO {
	private Long id;
	private String desc1;
	private Long startTime;
	private Long endTime;

	public WechatActivityBaseVO() {
	}

	/**
	 * Copies four fields unchanged; a null entity throws NullPointerException, which is why
	 * callers such as GoodsBriefInfoVO check for null first.
	 */
	public WechatActivityBaseVO(ActivityInfoEntity entity) {
		this.id = entity.getId();
		this.desc1 = entity.getDesc1();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
