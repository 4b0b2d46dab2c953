/*
 * Read view of one OrgDicTreeEntity row: a dictionary tree entry with a pid, a dtype string, name,
 * value, sort, leaf flag, status, orgId and orgType, icon and desc1. Values are copied once at
 * construction; the setters then change only this view, not the entity.
 */
package com.obbedex.housekeeping.webapi.module.org.vo;

import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;

public class OrgPayTypeView {
	private Long id;
	private String dtype;
	private Long pid;
	private String name;
	private String value;
	private Integer sort;
	/**
	 * isLeaf is an Integer, not a boolean, so callers compare its number and must allow for null.
	 */
	private Integer isLeaf;
	private Integer nstatus;
	private Long orgId;
	private Integer orgType;
	private String icon;
	private String desc1;

	public OrgPayTypeView() {
	}

	/**
	 * Copies all twelve fields unchanged, pid and sort included. No child entries are attached
	 * here; the view holds only this row's own values. A null entity throws NullPointerException.
	 */
	public OrgPayTypeView(OrgDicTreeEntity entity) {
		this.id = entity.getId();
		this.dtype = entity.getDtype();
		this.pid = entity.getPid();
		this.name = entity.getName();
		this.value = entity.getValue();
		this.sort = entity.getSort();
		this.isLeaf = entity.getIsLeaf();
		this.nstatus = entity.getNstatus();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.icon = entity.getIcon();
		this.desc1 = entity.getDesc1();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(Integer isLeaf) {
		this.isLeaf = isLeaf;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
}
