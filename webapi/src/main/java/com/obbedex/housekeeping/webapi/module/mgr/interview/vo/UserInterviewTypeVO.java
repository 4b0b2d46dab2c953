/*
 * Moves interview type records, a title plus id, pid and the owning org fields, between requests
 * and UserInterviewTypeEntity; the entity constructor and toEntity map the same five fields in
 * opposite directions.
 */
package com.obbedex.housekeeping.webapi.module.mgr.interview.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewTypeEntity;

public class UserInterviewTypeVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private Long pid;
	private String title;

	public UserInterviewTypeVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter.
	 */
	public UserInterviewTypeVO(UserInterviewTypeEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.pid = entity.getPid();
		this.title = entity.getTitle();
	}

	/**
	 * Returns a new entity on each call; pid and id are passed through as sent, with no check that
	 * either names an existing record.
	 */
	public UserInterviewTypeEntity toEntity() {
		UserInterviewTypeEntity entity = new UserInterviewTypeEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setPid(this.pid);
		entity.setTitle(this.title);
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

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
