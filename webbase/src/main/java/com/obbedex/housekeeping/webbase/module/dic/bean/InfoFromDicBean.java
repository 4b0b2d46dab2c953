/*
 * Carries one dictionary entry of type "infofrom", an information-source name for an organization,
 * and converts between it and OrgDicTreeEntity; orgId and orgType are fields inherited from
 * BaseVO.
 */
package com.obbedex.housekeeping.webbase.module.dic.bean;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;

public class InfoFromDicBean extends BaseVO
{

	private Long	id;

	/**信息来源名称*/
	private String	name;

	public InfoFromDicBean()
	{
	}

	public InfoFromDicBean(OrgDicTreeEntity entity)
	{
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.name = entity.getName();
	}

	/**
	 * Builds a top-level entry (pid null) with status 0, leaf flag 0 and sort 0, storing the name
	 * as the value too; the "infofrom" tag must match the one the dictionary service filters on.
	 */
	public OrgDicTreeEntity toDicEntity()
	{
		OrgDicTreeEntity view = new OrgDicTreeEntity();
		view.setId(this.id);
		view.setPid(null);
		view.setOrgId(this.orgId);
		view.setOrgType(this.orgType);
		view.setNstatus(0);
		view.setDtype("infofrom");
		view.setIsLeaf(0);
		view.setName(this.name);
		view.setValue(this.name);
		view.setSort(0);
		return view;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
