/*
 * Maps t_org_holidays, one row per day off of an org (orgId and orgType), with a dayTime value and
 * a title.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A day an org does not work; dayTime is the day start plus one second.
 */
@Entity
@Table(name = "t_org_holidays")
public class OrgHolidaysEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	/**
	 * A single Long marks the day; no range or rounding is applied here, so a lookup must use the
	 * same value the writer stored.
	 */
	private Long dayTime;
	private String title;

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "day_time")
	public Long getDayTime() {
		return dayTime;
	}

	public void setDayTime(Long dayTime) {
		this.dayTime = dayTime;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
