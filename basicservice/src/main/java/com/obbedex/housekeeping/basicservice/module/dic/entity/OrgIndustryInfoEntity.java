/*
 * Maps t_org_industry_info with the same inherited tree columns as t_org_dic_tree plus orgId and
 * orgType, but no icon or desc1; dtype is not fixed by this class, so callers set it.
 */
package com.obbedex.housekeeping.basicservice.module.dic.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Industries of one org, stored as a dictionary tree of dtype "industry".
 */
@Entity
@Table(name = "t_org_industry_info")
public class OrgIndustryInfoEntity extends DicTreeBaseEntity {

	private Long orgId;
	private Integer orgType;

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
}
