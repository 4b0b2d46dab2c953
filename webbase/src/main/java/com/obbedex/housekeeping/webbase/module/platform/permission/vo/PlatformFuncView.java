/*
 * Node of a function tree. It is built from a stored function entity, or bound from a posted body
 * through the no-argument constructor and setters, and turned back into entities for create or
 * update. children is only filled through setChildren, so the caller assembles the tree, and
 * neither entity method copies nstatus or children.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.vo;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;

import java.util.List;

/**
 * A platform function (menu entry) with its child functions, for the function tree.
 */
public class PlatformFuncView {
	private Long id;
	private String name;
	private Long parentId;
	private String permission;
	private Integer orgType;
	private Integer sort;
	private Integer isShow;
	private Integer nstatus;
	/**
	 * Null until setChildren is called; the entity constructor does not fill it, so nodes built
	 * that way hold null rather than an empty list.
	 */
	private List<PlatformFuncView> children;

	public PlatformFuncView() {
	}

	/**
	 * Copies nstatus too, but neither entity method writes it back, so a posted nstatus is not
	 * carried into either entity.
	 */
	public PlatformFuncView(PlatformFunctionEntity entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.parentId = entity.getParentId();
		this.permission = entity.getPermission();
		this.orgType = entity.getOrgType();
		this.sort = entity.getSort();
		this.isShow = entity.getIsShow();
		this.nstatus = entity.getNstatus();
	}

	/** a new function of the posted name, parent, permission, org type, sort and show flag */
	public PlatformFunctionEntity toSaveEntity() {
		// id is left unset here, and toUpdateEntity adds it on its own.
		PlatformFunctionEntity entity = new PlatformFunctionEntity();
		entity.setName(this.name);
		entity.setParentId(this.parentId);
		entity.setPermission(this.permission);
		entity.setOrgType(this.orgType);
		entity.setSort(this.sort);
		entity.setIsShow(this.isShow);
		return entity;
	}

	/** the posted fields of the function with this id */
	public PlatformFunctionEntity toUpdateEntity() {
		// Reusing toSaveEntity keeps the save and update field sets identical apart from id, so a
		// field added to one reaches both.
		PlatformFunctionEntity entity = toSaveEntity();
		entity.setId(this.id);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public List<PlatformFuncView> getChildren() {
		return children;
	}

	public void setChildren(List<PlatformFuncView> children) {
		this.children = children;
	}
}
