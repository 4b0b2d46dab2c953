package com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;

/**
 * 用户钱包操作日志
 */
@Dao(entityClass = WalletUserDoLogEntity.class)
public interface IWalletUserLogDao extends IDao<WalletUserDoLogEntity> {

}
