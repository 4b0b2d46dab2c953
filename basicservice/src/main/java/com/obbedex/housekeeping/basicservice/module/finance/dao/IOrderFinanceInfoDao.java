/*
 * Declares the DAO for order finance rows: the annotation binds it to OrderFinanceInfoEntity, and
 * its operations all come from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.finance.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;

@Dao(entityClass = OrderFinanceInfoEntity.class)
public interface IOrderFinanceInfoDao extends IDao<OrderFinanceInfoEntity> {
}
