/*
 * Declares storage operations for per-organization dictionary entries, identified by organization
 * id, organization type, a type tag and a name. Typed helpers cover two kinds of entry,
 * information sources and job types.
 */
package com.obbedex.housekeeping.webbase.module.dic.dbservice;

import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.dic.bean.InfoFromDicBean;
import com.obbedex.housekeeping.webbase.module.dic.bean.JobTypeDicBean;
import com.obbedex.housekeeping.webbase.module.dic.mapper.IOrgDicTreeMapper;

import java.util.List;

public interface IOrgDicTreeDBService extends IEntityLogic<OrgDicTreeEntity>
{
	public IOrgDicTreeMapper getOrgDicDao();

	/**
	 * In OrgDicTreeDBServiceImpl this returns the first matching entry, or null when none matches.
	 */
	public OrgDicTreeEntity getOrgDic(long orgId, int orgType, String dbtype, String name);

	public OrgDicTreeEntity add(long orgId, int orgType, String dbtype, String name);

	/**
	 * In OrgDicTreeDBServiceImpl null page arguments pass through to the mapper, and an empty
	 * result is returned as an empty list.
	 */
	public List<OrgDicTreeEntity> findOrgDicList(long orgId, int orgType, String dbtype, Integer pageNo, Integer pageSize);

	public List<InfoFromDicBean> getInfoFromByOrg(long orgId, int orgType);

	public InfoFromDicBean addInfoFrom(long orgId, int orgType, String name);

	/**
	 * Returns false when no entry with that name exists for the organization.
	 */
	public boolean deleteInfoFrom(long orgId, int orgType, String name);

	public List<JobTypeDicBean> getJobTypeOrg(long orgId, int orgType);

	public JobTypeDicBean addJobType(long orgId, int orgType, String name);

	public boolean deleteJobType(long orgId, int orgType, String name);

}
