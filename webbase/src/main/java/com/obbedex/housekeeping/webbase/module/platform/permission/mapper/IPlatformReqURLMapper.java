package com.obbedex.housekeeping.webbase.module.platform.permission.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformReqURLEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * URL地址表（Dao接口）
 */
public interface IPlatformReqURLMapper extends EntityMapper<PlatformReqURLEntity> {
	
}
