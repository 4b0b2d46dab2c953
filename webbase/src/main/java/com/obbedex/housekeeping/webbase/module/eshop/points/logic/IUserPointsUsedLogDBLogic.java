package com.obbedex.housekeeping.webbase.module.eshop.points.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户积分日志数据库业务接口
 *
 */
public interface IUserPointsUsedLogDBLogic extends IEntityLogic<UserPointsUsedLogEntity> {
}
