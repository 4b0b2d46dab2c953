/*
 * Database access for TrainingProcessLogEntity records. There is no code beyond wiring: every
 * operation in ITrainingProcessLogDBLogic is inherited from MapperDao, which is bound to the
 * injected ITrainingProcessLogMapper.
 */
package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingProcessLogDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.ITrainingProcessLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技能培训过程Logic实现类
 * 
 *
 */
public class TrainingProcessLogDBLogicImpl extends MapperDao<TrainingProcessLogEntity> implements ITrainingProcessLogDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(TrainingProcessLogDBLogicImpl.class);
	
	/**
	 * Guice injects the mapper. The base call pairs it with TrainingProcessLogEntity.class, so a
	 * different mapper or entity class here would point the inherited operations at another table
	 * type.
	 */
	@Inject
	public TrainingProcessLogDBLogicImpl(ITrainingProcessLogMapper Mapper) {
		super(Mapper, TrainingProcessLogEntity.class);
	}
	
}
