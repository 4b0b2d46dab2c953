/*
 * Maps a t_org_paytype_link row that pairs an organisation, named by orgId and orgType, with one
 * payType code, as plain getter/setter pairs. An organisation that takes several pay types needs
 * one row for each, and nothing here rejects a duplicate row.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A pay type an organisation accepts.
 */
@Entity
@Table(name = "t_org_paytype_link")
public class OrgPayTypeLinkEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Integer payType;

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

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}
}
