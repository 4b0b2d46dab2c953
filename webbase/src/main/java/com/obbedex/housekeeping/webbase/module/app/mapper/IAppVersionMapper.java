/*
 * Declares the mapper for AppVersionEntity that AppVersionLogicImpl queries and passes to
 * MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.app.mapper;

import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IAppVersionMapper extends EntityMapper<AppVersionEntity> {
}
