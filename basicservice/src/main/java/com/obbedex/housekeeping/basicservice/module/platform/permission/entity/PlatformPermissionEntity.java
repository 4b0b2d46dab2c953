/*
 * Maps a t_platform_permission row holding a display name, a permission string, an Integer nstatus
 * and a category string, as plain getter/setter pairs with no logic.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Platform permission
 */
@Entity
@Table(name = "t_platform_permission")
public class PlatformPermissionEntity extends AutoIdEntity {

	private String name;
	/**
	 * The permission string is stored as given. Nothing here makes it unique or checks its format.
	 */
	private String permission;
	private Integer nstatus;
	private String category;

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "permission")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
