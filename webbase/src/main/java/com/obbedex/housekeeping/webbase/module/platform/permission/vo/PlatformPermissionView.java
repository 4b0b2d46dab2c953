/*
 * Read-only projection of a stored permission entity for listing. The constructor copies all five
 * fields and there are no setters, so a view never changes after it is built.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.vo;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;

/**
 * A permission as listed to the admin web.
 */
public class PlatformPermissionView {
	private Long id;
	private String name;
	private String category;
	private String permission;
	private Integer nstatus;

	/**
	 * A null entity fails here with a NullPointerException on the first getter.
	 */
	public PlatformPermissionView(PlatformPermissionEntity entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.category = entity.getCategory();
		this.permission = entity.getPermission();
		this.nstatus = entity.getNstatus();
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getPermission() {
		return permission;
	}

	public Integer getNstatus() {
		return nstatus;
	}
}
