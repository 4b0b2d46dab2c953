/*
 * Maps a t_platform_function row that can point at another row through parentId, so rows can form
 * a tree. The class itself builds and checks no tree, so cycles or missing parents are not caught
 * here. Values are stored and returned as set by getter/setter pairs, with the column name on the
 * getter.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Platform function (menu)
 */
@Entity
@Table(name = "t_platform_function")
public class PlatformFunctionEntity extends AutoIdEntity {

	private String name;
	/**
	 * parentId is a plain Long rather than a JPA relation, so loading one row does not load its
	 * parent or children.
	 */
	private Long parentId;
	private String permission;
	private Integer orgType;
	private Integer sort;
	/**
	 * isShow and nstatus are Integer codes stored as given, and null is kept distinct from any
	 * number.
	 */
	private Integer isShow;
	private Integer nstatus;
	/**
	 * createTime and updateTime are not filled in by this class, so the caller must set both,
	 * including on every update.
	 */
	private Long createTime;
	private Long updateTime;

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "parent_id")
	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	@Column(name = "permission")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	@Column(name = "is_show")
	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "update_time")
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
}
