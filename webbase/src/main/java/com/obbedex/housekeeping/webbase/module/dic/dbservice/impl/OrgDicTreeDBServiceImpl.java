/*
 * Stores organization dictionary entries through MapperDao, with the mapper passed to the
 * superclass for save and delete. Queries go through the field-injected _dao, filtering with
 * Wheres on orgId, orgType, dtype and sometimes name. The info-source and job-type helpers call
 * the generic add, find and get methods with the fixed tags "infofrom" and "orgJob". They then
 * wrap each result in the matching bean.
 */
package com.obbedex.housekeeping.webbase.module.dic.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.dic.bean.InfoFromDicBean;
import com.obbedex.housekeeping.webbase.module.dic.bean.JobTypeDicBean;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgDicTreeDBService;
import com.obbedex.housekeeping.webbase.module.dic.mapper.IOrgDicTreeMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgDicTreeDBServiceImpl extends MapperDao<OrgDicTreeEntity> implements IOrgDicTreeDBService
{
	protected static final Logger	logger	= LoggerFactory.getLogger(OrgDicTreeDBServiceImpl.class);

	@Inject
	IOrgDicTreeMapper				_dao;

	@Inject
	public OrgDicTreeDBServiceImpl(IOrgDicTreeMapper mapper)
	{
		super(mapper, OrgDicTreeEntity.class);
	}

	@Override
	public IOrgDicTreeMapper getOrgDicDao()
	{
		return this._dao;
	}

	@Override
	public OrgDicTreeEntity getOrgDic(long orgId, int orgType, String dbtype, String name)
	{
		Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("dtype", dbtype).equal("name", name);
		// Passing null for page number and size asks the mapper for the whole filtered list
		// without paging.
		List<OrgDicTreeEntity> elist = this._dao.getWhereEntityList(OrgDicTreeEntity.class, where, null, null);
		if (elist == null || elist.size() < 1)
		{
			return null;
		}

		// When several rows share the same name, only the first in the returned order is used.
		return elist.get(0);
	}

	@Override
	public OrgDicTreeEntity add(long orgId, int orgType, String dbtype, String name)
	{
		// Nothing checks for an existing entry, so adding the same name twice stores two rows.
		OrgDicTreeEntity entity = new OrgDicTreeEntity();
		entity.setOrgId(orgId);
		entity.setOrgType(orgType);
		entity.setDtype(dbtype);
		entity.setName(name);
		entity.setValue(name);
		// Entries added here get sort 10 and leaf flag 1, unlike the beans' toDicEntity, which
		// writes sort 0 and leaf flag 0.
		entity.setSort(10);
		entity.setNstatus(0);
		entity.setIsLeaf(1);
		entity.setIcon("");
		entity.setDesc1("");
		// The beans built by addInfoFrom and addJobType copy their id from the entity that save
		// returns.
		return save(entity);
	}

	@Override
	public List<OrgDicTreeEntity> findOrgDicList(long orgId, int orgType, String dbtype, Integer pageNo, Integer pageSize)
	{
		Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("dtype", dbtype);
		List<OrgDicTreeEntity> elist = this._dao.getWhereEntityList(OrgDicTreeEntity.class, where, pageNo, pageSize);
		if (elist == null || elist.size() < 1)
		{
			// An empty or null result becomes a new empty list, so callers never get null.
			return Lists.newArrayList();
		}

		return elist;
	}

	@Override
	public List<InfoFromDicBean> getInfoFromByOrg(long orgId, int orgType)
	{
		// Null page arguments fetch every info-source entry of the organization.
		List<OrgDicTreeEntity> lists = findOrgDicList(orgId, orgType, "infofrom", null, null);
		if (lists == null || lists.size() < 1)
		{
			return Lists.newArrayList();
		}

		List<InfoFromDicBean> infoList = Lists.newArrayList();
		for (OrgDicTreeEntity info : lists)
		{
			infoList.add(new InfoFromDicBean(info));
		}
		return infoList;
	}

	@Override
	public InfoFromDicBean addInfoFrom(long orgId, int orgType, String name)
	{
		OrgDicTreeEntity info = add(orgId, orgType, "infofrom", name);
		return new InfoFromDicBean(info);
	}

	@Override
	public boolean deleteInfoFrom(long orgId, int orgType, String name)
	{
		OrgDicTreeEntity info = getOrgDic(orgId, orgType, "infofrom", name);
		if (info == null)
		{
			return false;
		}

		// Removes only the first matching row; true means delete reported at least one affected
		// row.
		return (this.delete(info) > 0);
	}

	@Override
	public List<JobTypeDicBean> getJobTypeOrg(long orgId, int orgType)
	{
		// Null page arguments fetch every job-type entry of the organization.
		List<OrgDicTreeEntity> lists = findOrgDicList(orgId, orgType, "orgJob", null, null);
		if (lists == null || lists.size() < 1)
		{
			return Lists.newArrayList();
		}

		List<JobTypeDicBean> infoList = Lists.newArrayList();
		for (OrgDicTreeEntity info : lists)
		{
			infoList.add(new JobTypeDicBean(info));
		}
		return infoList;
	}

	@Override
	public JobTypeDicBean addJobType(long orgId, int orgType, String name)
	{
		OrgDicTreeEntity info = add(orgId, orgType, "orgJob", name);
		return new JobTypeDicBean(info);
	}

	@Override
	public boolean deleteJobType(long orgId, int orgType, String name)
	{
		OrgDicTreeEntity info = getOrgDic(orgId, orgType, "orgJob", name);
		if (info == null)
		{
			return false;
		}

		// As with info sources, only the first row with this name is removed.
		return (this.delete(info) > 0);
	}

}
