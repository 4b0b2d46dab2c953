/*
 * Database access for UserTrainingLogEntity records. The class only wires things together: the
 * operations of IUserTrainingLogDBLogic are inherited from MapperDao, which is bound to the
 * injected IUserTrainingLogMapper.
 */
package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.IUserTrainingLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.IUserTrainingLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理员技能培训Logic实现类
 * 
 *
 */
public class UserTrainingLogDBLogicImpl extends MapperDao<UserTrainingLogEntity> implements IUserTrainingLogDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(UserTrainingLogDBLogicImpl.class);
	
	/**
	 * Guice injects the mapper. The base receives it with UserTrainingLogEntity.class, and that
	 * pair fixes which entity the inherited queries build and return.
	 */
	@Inject
	public UserTrainingLogDBLogicImpl(IUserTrainingLogMapper Mapper) {
		super(Mapper, UserTrainingLogEntity.class);
	}

}
