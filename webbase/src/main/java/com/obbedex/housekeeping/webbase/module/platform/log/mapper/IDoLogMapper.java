/*
 * MyBatis mapper for UserDoLogsEntity with every operation from EntityMapper; DoLogLogicImpl is
 * built around it.
 */
package com.obbedex.housekeeping.webbase.module.platform.log.mapper;

import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IDoLogMapper extends EntityMapper<UserDoLogsEntity> {
}
