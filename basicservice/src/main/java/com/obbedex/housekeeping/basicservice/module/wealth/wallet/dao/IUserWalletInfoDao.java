/*
 * Data access for the user wallet table, using the generic DAO operations plus one custom update
 * that adjusts a wallet's points column in place.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;

/**
 * 用户财富信息表
 */
@Dao(entityClass = UserWalletInfoEntity.class)
public interface IUserWalletInfoDao extends IDao<UserWalletInfoEntity> {

    /**
     * The addition runs inside the UPDATE statement, so the current points are never read first; a
     * negative argument lowers the balance.
     */
    @Sql(type = SqlType.UPDATE_COLUMNS, columns = " points=points+:mypoints", condition = " where id=:userWalletId ")
    void updatePoints(@SqlParam("userWalletId") Long id, @SqlParam("mypoints") Integer points);
}
