/*
 * Groups hot-goods link views under one orgId and orgType. The setter stores the given list
 * reference as is, so later changes to that list show through the getter.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import java.util.List;

public class OrgHotGoodsVO {
	private Long orgId;
	private Integer orgType;
	private List<OrgHotGoodsLinkVO> linkList;

	public OrgHotGoodsVO() {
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

	public List<OrgHotGoodsLinkVO> getLinkList() {
		return linkList;
	}

	public void setLinkList(List<OrgHotGoodsLinkVO> linkList) {
		this.linkList = linkList;
	}
}
