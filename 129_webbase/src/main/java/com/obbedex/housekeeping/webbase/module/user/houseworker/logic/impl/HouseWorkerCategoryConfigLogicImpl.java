package com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerCategoryConfigLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerCategoryConfigMapper;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HouseWorkerCategoryConfigLogicImpl extends MapperDao<HouseWorkerCategoryConfigEntity>
		implements IHouseWorkerCategoryConfigLogic {

	@Inject public HouseWorkerCategoryConfigLogicImpl(IHouseWorkerMapper mapper) {
		super(mapper, HouseWorkerCategoryConfigEntity.class);
	}

	@Inject
	IHouseWorkerCategoryConfigMapper _daoMapper;

	@Override
	public HouseWorkerCategoryConfigEntity getConfig(Long corpId, String category) {
		if(corpId == null || StringUtils.isEmpty(category))
			return null;

		HouseWorkerCategoryConfigEntity param = new HouseWorkerCategoryConfigEntity();
		param.setCorpId(corpId);
		param.setCategory(category);

		List<HouseWorkerCategoryConfigEntity> lists = _daoMapper.find(param, null, 0, 3);
		if(lists == null || lists.size() < 1)
			return null;
		else
			Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}
}
