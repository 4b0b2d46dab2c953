/*
 * Keeps each organization's industry tree as flat rows of type "industry" linked by pid.
 * addIndustry checks the input first, then deletes the organization's existing rows. It then saves
 * each parent before its children, so the children can take the parent's new id as pid.
 * getIndustry rebuilds the two levels by treating rows with a null pid as top level. On any
 * exception, errors are logged and empty or zero results are returned.
 */
package com.obbedex.housekeeping.webbase.module.dic.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgIndustryInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.dic.bean.OrgIndustryInfoBean;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgIndustryInfoDBService;
import com.obbedex.housekeeping.webbase.module.dic.mapper.IOrgIndustryInfoMapper;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgIndustryInfoDBServiceImpl extends MapperDao<OrgIndustryInfoEntity> implements IOrgIndustryInfoDBService
{
	protected static final Logger	logger	= LoggerFactory.getLogger(OrgIndustryInfoDBServiceImpl.class);

	@Inject
	IOrgIndustryInfoMapper			_dao;

	@Inject
	public OrgIndustryInfoDBServiceImpl(IOrgIndustryInfoMapper mapper)
	{
		super(mapper, OrgIndustryInfoEntity.class);
	}

	/**
	 * Returns the number of rows deleted, or 0 when an argument is null or the delete throws (the
	 * exception is logged).
	 */
	public long deleteOrgIndustry(Long orgId, Integer orgType)
	{
		if (orgId == null || orgType == null)
		{
			return 0;
		}

		try
		{
			Wheres wheres = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("dtype", "industry");
			return this._dao.deleteWhere(OrgIndustryInfoEntity.class, wheres);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return 0;
	}

	@Override
	public long addIndustry(Long orgId, Integer orgType, List<OrgIndustryInfoBean> industryList)
	{
		// Any null argument or an empty list returns 0 before anything is read or changed.
		if (orgId == null || orgType == null || industryList == null || industryList.size() < 1)
		{
			return 0;
		}

		try
		{
			long ncount = 0;

			// All items are checked before anything is deleted: one item with a blank name or no
			// children returns 0 and leaves the stored tree as it was.
			for (OrgIndustryInfoBean bean : industryList)
			{
				if (StringUtils.isBlank(bean.getName()))
				{
					return 0;
				}
				if (bean.getSubIndustry() == null || bean.getSubIndustry().size() < 1)
				{
					return 0;
				}
			}

			// The old tree is removed first, so the saved rows replace it rather than adding to
			// it.
			deleteOrgIndustry(orgId, orgType);

			for (OrgIndustryInfoBean bean : industryList)
			{
				OrgIndustryInfoEntity orgInudustryInfo = bean.toDicEntity();
				orgInudustryInfo.setOrgId(orgId);
				orgInudustryInfo.setOrgType(orgType);
				// The parent must be saved before its children, because the id returned here
				// becomes their pid.
				orgInudustryInfo = this.save(orgInudustryInfo);
				ncount++;

				List<OrgIndustryInfoEntity> subView = bean.toSubDicEntity();
				for (OrgIndustryInfoEntity info : subView)
				{
					// This overrides the pid set by toSubDicEntity, which holds the bean's own id
					// and is null for a new item.
					info.setPid(orgInudustryInfo.getId());
					info.setOrgId(orgId);
					info.setOrgType(orgType);
					info = this.save(info);
					ncount++;
				}
			}

			// Counts parents and children together: two parents with three and two children return
			// 7.
			return ncount;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		// Reached only after an exception; deleting again removes whatever part of the new tree
		// was saved, leaving the organization with no industry rows.
		deleteOrgIndustry(orgId, orgType);
		return 0;
	}

	@Override
	public Map<Long, OrgIndustryInfoBean> getIndustry(Long orgId, Integer orgType)
	{
		try
		{
			// Null orgId or orgType are passed straight into the filter.
			Wheres wheres = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("dtype", "industry");
			List<OrgIndustryInfoEntity> industryList = this._dao.getWhereEntityList(OrgIndustryInfoEntity.class, wheres, null, null);
			if (industryList == null || industryList.size() < 1)
			{
				return Maps.newHashMap();
			}

			Map<Long, OrgIndustryInfoBean> orgIndustryMap = Maps.newHashMap();
			for (OrgIndustryInfoEntity info : industryList)
			{
				// The first pass keys rows with a null pid by their id; children are attached in a
				// second pass, so the order of rows in the result does not matter.
				if (info.getPid() != null)
				{
					continue;
				}

				orgIndustryMap.put(info.getId(), new OrgIndustryInfoBean(info));
			}

			for (OrgIndustryInfoEntity info : industryList)
			{
				if (info.getPid() == null)
				{
					continue;
				}

				// A row whose pid is not a top-level id, such as a grandchild, is logged and
				// skipped.
				OrgIndustryInfoBean bean = orgIndustryMap.get(info.getPid());
				if (bean == null)
				{
					logger.error("org industry is error, not pid {}", JSONUtil.obj2Json(info));
					continue;
				}

				List<OrgIndustryInfoBean> subIndustry = bean.getSubIndustry();
				if (subIndustry == null)
				{
					subIndustry = Lists.newArrayList();
					bean.setSubIndustry(subIndustry);
				}

				subIndustry.add(new OrgIndustryInfoBean(info));
			}

			return orgIndustryMap;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		// An exception yields an empty map, the same result as an organization with no industry
		// rows.
		return Maps.newHashMap();
	}
}
