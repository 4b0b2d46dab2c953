package com.obbedex.housekeeping.basicservice.common.view;

/**
 * Base of the view objects sent as JSON: selfType tells the client which kind of object it is,
 * orgId/orgType the organisation it belongs to.
 */
public class BaseVO {

	/**
	 * These are wrapper types, so each may be null when a view does not set it. They are protected
	 * so subclasses can set them directly.
	 */
	protected Integer selfType;
	protected Long orgId;
	protected Integer orgType;
	protected String orgName;

	public Integer getSelfType() {
		return selfType;
	}

	public void setSelfType(Integer selfType) {
		this.selfType = selfType;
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

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
