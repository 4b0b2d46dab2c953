package com.obbedex.housekeeping.webbase.module.mgr.training.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 技能培训流程Mapper
 * 
 *
 */
public interface ITrainingProcessLogMapper extends EntityMapper<TrainingProcessLogEntity> {
	
}
