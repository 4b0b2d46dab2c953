/*
 * Maps one row of the role-to-function join table. Each row holds a role id and a function id, and
 * each is read and written through a getter and setter pair that names its column.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Role - function link
 */
@Entity
@Table(name = "t_platform_role_funcs_link")
public class PlatformRoleFuncsLinkEntity extends AutoIdEntity {

	private Long roleId;
	private Long functionId;

	@Column(name = "role_id")
	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	@Column(name = "function_id")
	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}
}
