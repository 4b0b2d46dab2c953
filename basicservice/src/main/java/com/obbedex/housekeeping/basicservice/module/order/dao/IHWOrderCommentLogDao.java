/*
 * Declares a data-access interface for order comment log entities, adding no methods beyond those
 * inherited from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * The annotation names the same entity class that is passed as IDao's type argument.
 */
@Dao(entityClass = OrderCommentLogEntity.class)
public interface IHWOrderCommentLogDao extends IDao<OrderCommentLogEntity> {
}
