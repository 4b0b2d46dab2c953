/*
 * Carries a promotion activity between the entity and API callers in both directions. The entity
 * constructor and toEntity copy all eight fields one to one. update instead merges an edit into a
 * stored entity, field by field.
 */
package com.obbedex.housekeeping.webapi.module.activity.vo;

import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;

public class PromotionActivityVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private String desc1;
	private Integer nstate;
	private Long startTime;
	private Long endTime;
	private Integer sort;

	public PromotionActivityVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter call.
	 */
	public PromotionActivityVO(PromotionActivityEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.desc1 = entity.getDesc1();
		this.nstate = entity.getNstate();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
		this.sort = entity.getSort();
	}

	/**
	 * Builds a new entity rather than changing one, and copies nulls as they are, id included: a
	 * VO with only sort set gives an entity whose other seven fields are null. Use update to
	 * change a stored record.
	 */
	public PromotionActivityEntity toEntity() {
		PromotionActivityEntity entity = new PromotionActivityEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setDesc1(this.desc1);
		entity.setNstate(this.nstate);
		entity.setStartTime(this.startTime);
		entity.setEndTime(this.endTime);
		entity.setSort(this.sort);
		return entity;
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

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	/** Writes the fields sent with an edit onto the stored record; absent fields are kept. */
	public void update(PromotionActivityEntity entity) {
		// id, orgId and orgType are never written here, so an edit cannot move a record to another
		// id or organisation. Because null means keep, a field cannot be cleared to null this way.
		// Example: a VO with only sort = 3 changes the entity's sort to 3 and leaves its other
		// fields as they were.
		if (this.desc1 != null) entity.setDesc1(this.desc1);
		if (this.nstate != null) entity.setNstate(this.nstate);
		if (this.startTime != null) entity.setStartTime(this.startTime);
		if (this.endTime != null) entity.setEndTime(this.endTime);
		if (this.sort != null) entity.setSort(this.sort);
	}
}
