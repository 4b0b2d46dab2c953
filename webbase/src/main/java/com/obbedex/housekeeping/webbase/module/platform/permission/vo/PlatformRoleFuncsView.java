package com.obbedex.housekeeping.webbase.module.platform.permission.vo;

import java.util.List;

/**
 * The functions (by id) to bind to a role, as posted by the admin web.
 */
public class PlatformRoleFuncsView {
	private Long roleId;
	/**
	 * No default is given, so this stays null unless set.
	 */
	private List<Long> funcsList;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public List<Long> getFuncsList() {
		return funcsList;
	}

	public void setFuncsList(List<Long> funcsList) {
		this.funcsList = funcsList;
	}
}
