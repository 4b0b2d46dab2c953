package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 客服电话回访过程Mapper
 * 
 *
 */
public interface IUserInterviewLogMapper extends EntityMapper<UserInterviewLogEntity> {
	
}
