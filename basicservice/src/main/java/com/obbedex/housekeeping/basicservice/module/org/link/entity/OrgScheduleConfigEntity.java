/*
 * Maps a t_org_schedule_config row as plain getter/setter pairs with no logic. Each row is one
 * slot for the organisation named by orgId and orgType, under corpId, bounded by startTime and
 * endTime and capped by maxBookOrderCount.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A bookable time slot of an organisation's day and how many orders it takes.
 */
@Entity
@Table(name = "t_org_schedule_config")
public class OrgScheduleConfigEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Long corpId;
	/**
	 * startTime and endTime are Integers whose unit this class does not fix. Nothing here checks
	 * that startTime comes before endTime or that two slots do not overlap.
	 */
	private Integer startTime;
	private Integer endTime;
	/**
	 * The cap is only stored. This class does not count bookings, so the code that reads the cap
	 * must enforce it, and a null value leaves no cap to compare against.
	 */
	private Integer maxBookOrderCount;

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

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "start_time")
	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Integer getEndTime() {
		return endTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

	@Column(name = "max_book_order_count")
	public Integer getMaxBookOrderCount() {
		return maxBookOrderCount;
	}

	public void setMaxBookOrderCount(Integer maxBookOrderCount) {
		this.maxBookOrderCount = maxBookOrderCount;
	}
}
