package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 用户充值记录DB
 */
public interface IUserRechargeLogMapper extends EntityMapper<UserRechargeLogEntity> {

}
