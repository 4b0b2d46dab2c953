package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 技能培训过程Logic
 * 
 *
 */
public interface ITrainingProcessLogDBLogic extends IEntityLogic<TrainingProcessLogEntity> {
	
}
