/*
 * Fetches a user's most recent access tracks, newest first by descending id and limited to a count
 * the caller gives; missing ids and query errors both give an empty list.
 */
package com.obbedex.housekeeping.webbase.module.user.common.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IUserTracksLogic;
import com.obbedex.housekeeping.webbase.module.user.common.mappers.IUserTracksMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTracksLogicImpl extends MapperDao<UserTracksEntity> implements IUserTracksLogic {

	protected static final Logger logger = LoggerFactory.getLogger(UserTracksLogicImpl.class);

	@Inject
	IUserTracksMapper _daoMapper;

	@Inject
	public UserTracksLogicImpl(IUserTracksMapper imlMapper) {
		super(imlMapper, UserTracksEntity.class);
	}

	@Override
	public List<UserTracksEntity> getlastTracks(Long userId, Integer userType, int max) {
		if (userId == null || userType == null) {
			return Lists.newArrayList();
		}
		try {
			Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).orderDesc("id");
			// Reads from offset 0, so max is the row cap; for example, max 10 returns the ten rows
			// with the highest ids.
			return _daoMapper.getWhereEntityList(UserTracksEntity.class, wheres, 0, max);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}
}
