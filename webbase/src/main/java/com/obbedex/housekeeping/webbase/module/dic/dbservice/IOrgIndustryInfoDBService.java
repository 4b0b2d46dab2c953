/*
 * Declares how an organization's industry tree is replaced and read back.
 */
package com.obbedex.housekeeping.webbase.module.dic.dbservice;

import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgIndustryInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.dic.bean.OrgIndustryInfoBean;

import java.util.List;
import java.util.Map;

public interface IOrgIndustryInfoDBService extends IEntityLogic<OrgIndustryInfoEntity>
{
	/**
	 * Returns the number of rows saved, or 0 when nothing was stored.
	 */
	public long addIndustry(Long orgId, Integer orgType, List<OrgIndustryInfoBean> industryList);

	/**
	 * The map is keyed by the ids of top-level rows.
	 */
	public Map<Long, OrgIndustryInfoBean> getIndustry(Long orgId, Integer orgType);
}
