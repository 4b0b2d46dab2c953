/*
 * Maps a t_platform_role row that defines a role scoped by corpId and orgType, with a name, a
 * desc1 text, an Integer nstatus and create and update times. The class has plain getter/setter
 * pairs and no logic.
 */
package com.obbedex.housekeeping.basicservice.module.platform.permission.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Platform role
 */
@Entity
@Table(name = "t_platform_role")
public class PlatformRoleEntity extends AutoIdEntity {

	/**
	 * corpId and orgType are plain values, not JPA relations, and the class does not check that
	 * they refer to existing rows.
	 */
	private Long corpId;
	private Integer orgType;
	private String name;
	private String desc1;
	private Integer nstatus;
	/**
	 * createTime and updateTime change only through their setters. Nothing here fills them on
	 * insert or update, and this class does not fix their unit.
	 */
	private Long createTime;
	private Long updateTime;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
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
