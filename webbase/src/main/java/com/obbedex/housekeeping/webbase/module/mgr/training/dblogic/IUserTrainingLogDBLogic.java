package com.obbedex.housekeeping.webbase.module.mgr.training.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 管理员技能培训Logic
 * 
 *
 */
public interface IUserTrainingLogDBLogic extends IEntityLogic<UserTrainingLogEntity> {
	
}
