package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 客服电话回访类型Mapper
 * 
 *
 */
public interface IUserInterviewTypeMapper extends EntityMapper<UserInterviewTypeEntity> {
	
}
