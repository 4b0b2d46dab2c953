package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 技能培训Logic
 * 
 *
 */
public interface ITrainingInfoDBLogic extends IEntityLogic<TrainingInfoEntity> {
	
}
