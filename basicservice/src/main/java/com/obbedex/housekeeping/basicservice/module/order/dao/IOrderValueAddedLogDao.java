/*
 * Declares the DAO for OrderValueAddedLogEntity, adding no queries beyond those inherited from
 * IDao.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;

@Dao(entityClass= OrderValueAddedLogEntity.class)
public interface IOrderValueAddedLogDao extends IDao<OrderValueAddedLogEntity> {

}
