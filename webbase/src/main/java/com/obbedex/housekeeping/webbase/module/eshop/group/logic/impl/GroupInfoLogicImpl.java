/*
 * Reads and creates groups owned by an organisation through the injected IGroupInfoMapper, looking
 * a group up by org id, org type and name.
 */
package com.obbedex.housekeeping.webbase.module.eshop.group.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.mapper.IGroupInfoMapper;

import java.util.List;

public class GroupInfoLogicImpl extends MapperDao<GroupInfoEntity> implements IGroupInfoLogic {

	@Inject
	IGroupInfoMapper _daoMapper;

	@Inject
	public GroupInfoLogicImpl(IGroupInfoMapper mapper) {
		super(mapper, GroupInfoEntity.class);
	}

	@Override
	public GroupInfoEntity getGroupByName(Long orgId, Integer orgType, String name) {
		GroupInfoEntity param = new GroupInfoEntity();
		param.setOrgType(orgType);
		param.setOrgId(orgId);
		param.setName(name);
		// Results are ordered by id descending, yet a second match with the same org and name
		// throws IllegalArgumentException, so callers of addGroup should check here first to keep
		// names unique.
		List<GroupInfoEntity> lists = _daoMapper.find(param,"id desc",0,3);
		if(lists!=null&&lists.size()>=1){
			Preconditions.checkArgument(lists.size()<2);
			return lists.get(0);
		}
		return null;
	}

	@Override
	public GroupInfoEntity addGroup(Long orgId, Integer orgType, String name, Integer sort) {
		try {
			// New groups get sort 100 when none is given, and status 0; an exception from save is
			// swallowed and yields null, as does a save count below 1.
			if(sort==null) sort=100;
			GroupInfoEntity param = new GroupInfoEntity();
			param.setOrgType(orgType);
			param.setOrgId(orgId);
			param.setName(name);
			param.setSort(sort);
			param.setNstatus(0);
			param.setCreateTime(System.currentTimeMillis());
			param.setUpdateTime(System.currentTimeMillis());
			long relt = _daoMapper.save(param);
			return relt>=1?param:null;
		} catch (Exception e) {
		}
		return null;
	}

}
