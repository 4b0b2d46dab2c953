/*
 * Declares the mapper for UserRewardLog4ActiveEntity rows; it adds no methods, so every operation
 * it offers comes from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.activity.mapper;

import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserRewardLog4ActiveMapper extends EntityMapper<UserRewardLog4ActiveEntity> {

}
