/*
 * Finds a single department by name within one org, passing a filter entity to the inherited find.
 */
package com.obbedex.housekeeping.webbase.module.org.department.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.department.logic.IOrgDepartmentDBLogic;
import com.obbedex.housekeeping.webbase.module.org.department.mapper.IOrgDepartmentMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgDepartmentDBLogicImpl extends MapperDao<OrgDepartmentEntity>
		implements IOrgDepartmentDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrgDepartmentDBLogicImpl.class);
	
	@Inject
	public OrgDepartmentDBLogicImpl(IOrgDepartmentMapper mapper) {
		super(mapper, OrgDepartmentEntity.class);
	}

	@Override
	public OrgDepartmentEntity getOrgDepartment(Long orgId, Integer orgType, String name) {
		// Any missing key returns null without a query, so no search runs on a partial filter.
		if (StringUtils.isEmpty(name) || orgId == null || orgType == null) {
			return null;
		}
		OrgDepartmentEntity param = new OrgDepartmentEntity();
		param.setName(name);
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// Up to three rows are read: none gives null, one is returned, and two or more make
		// checkArgument throw IllegalArgumentException instead of picking one.
		List<OrgDepartmentEntity> lists = find(param, null, 0, 3);
		if(lists == null || lists.size() < 1 ){
			return null;
		}
		Preconditions.checkArgument(lists.size()<2);
		return lists.get(0);
	}
	
	
}
