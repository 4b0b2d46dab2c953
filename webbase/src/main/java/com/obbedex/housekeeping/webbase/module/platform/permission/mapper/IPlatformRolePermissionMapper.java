/*
 * Gives PlatformRolePermissionLinkEntity its own mapper type; every operation is inherited from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * The body is empty, so this interface adds nothing beyond EntityMapper.
 */
public interface IPlatformRolePermissionMapper extends EntityMapper<PlatformRolePermissionLinkEntity> { }
