/*
 * Maps a department record (its id, owning organization, name and role id) between
 * OrgDepartmentEntity and the web layer in both directions, with no checks or conversion.
 */
package com.obbedex.housekeeping.webapi.module.org.department.vo;

import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;

public class OrgDepartmentVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private String name;
	private Long roleId;

	public OrgDepartmentVO() {
	}

	/**
	 * Copies the five entity fields as they are; a null entity throws NullPointerException.
	 */
	public OrgDepartmentVO(OrgDepartmentEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.name = entity.getName();
		this.roleId = entity.getRoleId();
	}

	/**
	 * Builds a new entity from all five fields, including id, so an unset id stays null on the
	 * returned entity.
	 */
	public OrgDepartmentEntity toEntity() {
		OrgDepartmentEntity entity = new OrgDepartmentEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setName(this.name);
		entity.setRoleId(this.roleId);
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}
}
