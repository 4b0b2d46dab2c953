package com.obbedex.housekeeping.webbase.module.platform.user.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 用户信息相关
 */
public interface IPlatformUserMapper extends EntityMapper<PlatformUserEntity> {



}
