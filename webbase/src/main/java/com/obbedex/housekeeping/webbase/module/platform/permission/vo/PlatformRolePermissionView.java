package com.obbedex.housekeeping.webbase.module.platform.permission.vo;

import java.util.List;

/**
 * The permissions (by id) to bind to a role, as posted by the admin web.
 */
public class PlatformRolePermissionView {
	private Long roleId;
	/**
	 * Has no default value, so it stays null unless it is set.
	 */
	private List<Long> permissionList;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public List<Long> getPermissionList() {
		return permissionList;
	}

	public void setPermissionList(List<Long> permissionList) {
		this.permissionList = permissionList;
	}
}
