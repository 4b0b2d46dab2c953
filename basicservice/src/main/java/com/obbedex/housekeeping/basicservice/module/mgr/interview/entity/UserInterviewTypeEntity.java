/*
 * Maps one row of t_mgr_user_interview_type to an object through JPA, with each column mapping
 * placed on its getter rather than on the field.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.interview.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Interview (return visit) type of an org; pid is the parent type.
 */
@Entity
@Table(name = "t_mgr_user_interview_type")
public class UserInterviewTypeEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	/**
	 * A plain Long, not a JPA association, so loading a type loads only this number; walking up to
	 * a parent means fetching that row by this id.
	 */
	private Long pid;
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

	@Column(name = "pid")
	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
