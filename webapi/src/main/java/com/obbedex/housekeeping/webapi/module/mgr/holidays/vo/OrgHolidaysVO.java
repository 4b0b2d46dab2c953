/*
 * Carries one organization holiday entry, a dayTime and a title with id and org fields, read out
 * of OrgHolidaysEntity; it maps only from entity to view and has no method back.
 */
package com.obbedex.housekeeping.webapi.module.mgr.holidays.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;

public class OrgHolidaysVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Long dayTime;
	private String title;

	public OrgHolidaysVO() {
	}

	/**
	 * Copies the five fields as they are, dayTime included with no conversion; a null entity
	 * throws NullPointerException.
	 */
	public OrgHolidaysVO(OrgHolidaysEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.dayTime = entity.getDayTime();
		this.title = entity.getTitle();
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
