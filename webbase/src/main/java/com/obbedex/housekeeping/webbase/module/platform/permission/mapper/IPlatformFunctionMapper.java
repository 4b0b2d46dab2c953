package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 系统功能表（Dao接口）
 */
public interface IPlatformFunctionMapper extends EntityMapper<PlatformFunctionEntity> {
	
}
