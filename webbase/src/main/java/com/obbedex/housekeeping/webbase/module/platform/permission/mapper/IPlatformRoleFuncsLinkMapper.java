package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 角色功能关系表（Dao接口）
 */
public interface IPlatformRoleFuncsLinkMapper extends EntityMapper<PlatformRoleFuncsLinkEntity> {
	
}
