/*
 * Maps rows of t_org_dic_tree: the inherited tree columns plus an owning orgId and orgType, an
 * icon and a desc1 text, so one table holds the dictionary nodes of many orgs.
 */
package com.obbedex.housekeeping.basicservice.module.dic.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Dictionary tree owned by one org.
 */
@Entity
@Table(name = "t_org_dic_tree")
public class OrgDicTreeEntity extends DicTreeBaseEntity {

	/**
	 * orgId and orgType together say which org a node belongs to; they are set separately and
	 * nothing here checks them.
	 */
	private Long orgId;
	private Integer orgType;
	private String icon;
	private String desc1;

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "icon")
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
}
