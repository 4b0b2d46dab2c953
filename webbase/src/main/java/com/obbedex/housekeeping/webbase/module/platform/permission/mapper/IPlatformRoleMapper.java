package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 系统角色表（Dao接口）
 */
public interface IPlatformRoleMapper extends EntityMapper<PlatformRoleEntity> {
}
