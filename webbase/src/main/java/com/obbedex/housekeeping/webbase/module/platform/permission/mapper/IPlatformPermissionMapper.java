package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 权限表（Dao接口）
 */
public interface IPlatformPermissionMapper extends EntityMapper<PlatformPermissionEntity> {
	
}
