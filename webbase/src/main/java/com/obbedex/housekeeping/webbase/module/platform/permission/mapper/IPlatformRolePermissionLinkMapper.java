package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 系统角色权限关系表（Dao接口）
 */
public interface IPlatformRolePermissionLinkMapper extends EntityMapper<PlatformRolePermissionLinkEntity> {
	
}
