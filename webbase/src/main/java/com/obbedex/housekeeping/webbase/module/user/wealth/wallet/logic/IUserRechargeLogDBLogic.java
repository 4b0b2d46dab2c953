package com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户充值记录Logic
 */
public interface IUserRechargeLogDBLogic extends IEntityLogic<UserRechargeLogEntity> {
}
