/*
 * @MappedSuperclass base whose columns have no table of their own. Each subclass entity gets
 * org_id, org_type, desc1, nstate, start_time and end_time in its own table, so renaming a column
 * here changes the mapping of every subclass table at once.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity.base;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Fields shared by the activity kinds; times are epoch ms, nstate 1 means enabled.
 */
@MappedSuperclass
public abstract class ActivityInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String desc1;
	private Integer nstate;
	/**
	 * startTime and endTime are boxed, so either bound may be null. A window from 1,000 to 61,000
	 * spans 60,000 ms, which is one minute.
	 */
	private Long startTime;
	private Long endTime;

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

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "nstate")
	public Integer getNstate() {
		return nstate;
	}

	public void setNstate(Integer nstate) {
		this.nstate = nstate;
	}

	@Column(name = "start_time")
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
