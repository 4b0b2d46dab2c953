/*
 * Flat copy of a LimitBuyActivityEntity for the app, built either empty for binding or from the
 * entity through the second constructor. It holds no logic beyond that copy.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;

/**
 * View of a limit-buy activity.
 */
public class LimitBuyActivity4AppVO {
	private Long id;
	private String title;
	private String desc1;
	/**
	 * Copied from the entity unchanged; this class does not enforce or check the limit.
	 */
	private Integer limitCount;
	private Long startTime;
	private Long endTime;

	public LimitBuyActivity4AppVO() {
	}

	/**
	 * Copies six fields one to one; the times stay in whatever Long form the entity keeps them. A
	 * null entity throws NullPointerException.
	 */
	public LimitBuyActivity4AppVO(LimitBuyActivityEntity entity) {
		this.id = entity.getId();
		this.title = entity.getTitle();
		this.desc1 = entity.getDesc1();
		this.limitCount = entity.getLimitCount();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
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
