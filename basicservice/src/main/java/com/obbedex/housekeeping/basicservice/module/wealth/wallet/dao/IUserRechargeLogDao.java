package com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;

/**
 * 用户充值日志
 */
@Dao(entityClass = UserRechargeLogEntity.class)
public interface IUserRechargeLogDao extends IDao<UserRechargeLogEntity> {

}
