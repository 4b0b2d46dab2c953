/*
 * Declares the DAO for OrderLogEntity rows, with no queries beyond those inherited from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

@Dao(entityClass = OrderLogEntity.class)
public interface IOrderLogDao extends IDao<OrderLogEntity> {
}
