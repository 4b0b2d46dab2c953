/*
 * Represents a node of an organization's two-level industry tree. A parent carries its children in
 * subIndustry and converts to rows of type "industry": toDicEntity converts the node itself and
 * toSubDicEntity converts its direct children. The constructor copies a stored row back into a
 * node without children, which getIndustry then fills in.
 */
package com.obbedex.housekeeping.webbase.module.dic.bean;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgIndustryInfoEntity;

import java.util.List;

public class OrgIndustryInfoBean extends BaseVO
{

	private Long						id;

	private Long						pid;

	private String						name;

	/** 排序 */
	private Integer						sort;

	/**子行业信息*/
	List<OrgIndustryInfoBean>			subIndustry;

	public OrgIndustryInfoBean()
	{
	}

	public OrgIndustryInfoBean(OrgIndustryInfoEntity entity)
	{
		this.id = entity.getId();
		this.pid = entity.getPid();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.name = entity.getName();
		this.sort = entity.getSort();
	}

	/**
	 * Sort falls back to 100 when unset, so a node with sort null is stored as 100 and one with
	 * sort 5 keeps 5.
	 */
	public OrgIndustryInfoEntity toDicEntity()
	{
		OrgIndustryInfoEntity view = new OrgIndustryInfoEntity();
		view.setId(this.id);
		view.setPid(this.pid);
		view.setOrgId(this.orgId);
		view.setOrgType(this.orgType);
		view.setNstatus(0);
		view.setDtype("industry");
		view.setIsLeaf(0);
		view.setName(this.name);
		view.setValue(this.name);
		view.setSort(this.sort == null ? 100 : this.sort);
		return view;
	}

	/**
	 * Only one level is converted; a child's own subIndustry is never read. Each child is marked
	 * leaf 1 and given this.id as pid; when this node is not saved yet that pid is null, so
	 * callers overwrite it after saving the parent.
	 */
	public List<OrgIndustryInfoEntity> toSubDicEntity()
	{
		// Returns an empty list, never null, so callers can loop over the result without a check.
		if (this.subIndustry == null || this.subIndustry.size() < 1)
		{
			return Lists.newArrayList();
		}

		List<OrgIndustryInfoEntity> views = Lists.newArrayList();
		for (OrgIndustryInfoBean bean : this.subIndustry)
		{
			OrgIndustryInfoEntity view = bean.toDicEntity();
			view.setIsLeaf(1);
			view.setPid(this.id);
			views.add(view);
		}

		return views;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Long getPid()
	{
		return pid;
	}

	public void setPid(Long pid)
	{
		this.pid = pid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getSort()
	{
		return sort;
	}

	public void setSort(Integer sort)
	{
		this.sort = sort;
	}

	public List<OrgIndustryInfoBean> getSubIndustry()
	{
		return subIndustry;
	}

	public void setSubIndustry(List<OrgIndustryInfoBean> subIndustry)
	{
		this.subIndustry = subIndustry;
	}

}
