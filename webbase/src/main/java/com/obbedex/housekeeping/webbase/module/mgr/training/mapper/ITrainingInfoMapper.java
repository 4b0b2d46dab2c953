package com.obbedex.housekeeping.webbase.module.mgr.training.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 技能培训Mapper
 * 
 *
 */
public interface ITrainingInfoMapper extends EntityMapper<TrainingInfoEntity> {
	
}
