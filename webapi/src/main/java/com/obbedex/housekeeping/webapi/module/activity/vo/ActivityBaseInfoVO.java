/*
 * Copies the common fields of an activity record into a plain object, with a getter and a setter
 * for each field.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;

public class ActivityBaseInfoVO {
	/**
	 * The fields are protected rather than private, so a subclass in this package or another can
	 * read and set them directly, not only through the accessors.
	 */
	protected Long id;
	protected Long orgId;
	protected Integer orgType;
	protected String desc1;
	protected Integer nstate;
	protected Long startTime;
	protected Long endTime;
	protected String title;
	protected Integer selfType;

	/**
	 * Leaves every field null; a caller fills it through the setters.
	 */
	public ActivityBaseInfoVO() {
	}

	/**
	 * Copies seven of the nine fields from the entity; title and selfType stay null until a caller
	 * sets them. A null entity throws NullPointerException at the first getter call.
	 */
	public ActivityBaseInfoVO(ActivityInfoEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.desc1 = entity.getDesc1();
		this.nstate = entity.getNstate();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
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

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getNstate() {
		return nstate;
	}

	public void setNstate(Integer nstate) {
		this.nstate = nstate;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSelfType() {
		return selfType;
	}

	public void setSelfType(Integer selfType) {
		this.selfType = selfType;
	}
}
