/*
 * Holds the columns shared by dictionary-tree rows: a dtype, a parent id, a name and value, a sort
 * number and two integer flags, isLeaf and nstatus. As a JPA mapped superclass it has no table of
 * its own; each entity that extends it gets these columns in its own table, alongside the id that
 * AutoIdEntity maps.
 */
package com.obbedex.housekeeping.basicservice.module.dic.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * A node of a dictionary tree of one dtype; pid is the parent node id.
 */
@MappedSuperclass
public abstract class DicTreeBaseEntity extends AutoIdEntity {

	private String dtype;
	/**
	 * Id of the parent row in the same table; a null pid stores SQL NULL, and nothing here checks
	 * that the parent exists.
	 */
	private Long pid;
	private String name;
	private String value;
	private Integer sort;
	private Integer isLeaf;
	private Integer nstatus;

	@Column(name = "dtype")
	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	@Column(name = "pid")
	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	@Column(name = "is_leaf")
	public Integer getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(Integer isLeaf) {
		this.isLeaf = isLeaf;
	}

	@Column(name = "nstatus")
	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}
}
