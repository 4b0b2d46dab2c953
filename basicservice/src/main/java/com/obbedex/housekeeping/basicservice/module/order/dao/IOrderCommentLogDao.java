/*
 * Declares the DAO for OrderCommentLogEntity, adding no queries beyond those inherited from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;

@Dao(entityClass = OrderCommentLogEntity.class)
public interface IOrderCommentLogDao extends IDao<OrderCommentLogEntity> {

}
