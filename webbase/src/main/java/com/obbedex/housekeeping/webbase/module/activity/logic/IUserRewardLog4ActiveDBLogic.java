package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户活动领奖记录业务逻辑
 */
public interface IUserRewardLog4ActiveDBLogic extends IEntityLogic<UserRewardLog4ActiveEntity> {

}
