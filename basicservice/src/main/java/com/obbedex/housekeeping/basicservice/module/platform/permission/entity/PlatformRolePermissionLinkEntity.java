/*
 * Maps one row of the role-to-permission join table. The row pairs a role id with a permission
 * held as a free-text string rather than as an id, and the column mappings sit on the getters, not
 * the fields.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Role - permission link
 */
@Entity
@Table(name = "t_platform_role_permission_link")
public class PlatformRolePermissionLinkEntity extends AutoIdEntity {

	private Long roleId;
	private String permission;

	@Column(name = "role_id")
	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	@Column(name = "permission")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
