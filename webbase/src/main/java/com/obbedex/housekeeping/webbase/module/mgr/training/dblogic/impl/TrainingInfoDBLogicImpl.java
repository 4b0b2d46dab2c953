/*
 * Database access for TrainingInfoEntity records. The class adds no methods of its own, so
 * everything ITrainingInfoDBLogic declares is inherited from MapperDao, which is bound to the
 * injected ITrainingInfoMapper.
 */
package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.ITrainingInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.ITrainingInfoMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技能培训Logic实现类
 * 
 *
 */
public class TrainingInfoDBLogicImpl extends MapperDao<TrainingInfoEntity> implements ITrainingInfoDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(TrainingInfoDBLogicImpl.class);
	
	/**
	 * Guice supplies the mapper. Passing it to the base together with TrainingInfoEntity.class is
	 * the only link between this logic class, its mapper and its entity type.
	 */
	@Inject
	public TrainingInfoDBLogicImpl(ITrainingInfoMapper Mapper) {
		super(Mapper, TrainingInfoEntity.class);
	}
	
}
