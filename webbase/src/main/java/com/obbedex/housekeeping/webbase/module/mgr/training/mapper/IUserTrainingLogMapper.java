package com.obbedex.housekeeping.webbase.module.mgr.training.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 管理员技能培训Mapper
 * 
 *
 */
public interface IUserTrainingLogMapper extends EntityMapper<UserTrainingLogEntity> {
	
}
