package com.obbedex.housekeeping.webbase.module.eshop.points.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 用户积分日志映射器
 *
 */
public interface IUserPointsUsedLogMapper extends EntityMapper<UserPointsUsedLogEntity> {

}
