/*
 * Maps a t_org_department row that names a department of the organisation given by orgId and
 * orgType and records a roleId, as plain getter/setter pairs with no logic.
 */
package com.obbedex.housekeeping.basicservice.module.org.department;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A department of an organisation; its users get the department's role.
 */
@Entity
@Table(name = "t_org_department")
public class OrgDepartmentEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String name;
	/**
	 * roleId is a plain Long, not a JPA relation, so nothing here loads or checks the role it
	 * names. A null roleId is stored as is.
	 */
	private Long roleId;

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

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "role_id")
	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}
}
