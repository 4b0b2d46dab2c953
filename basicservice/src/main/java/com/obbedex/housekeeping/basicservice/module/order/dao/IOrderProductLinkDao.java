/*
 * Declares the DAO for OrderProductLinkEntity, adding no queries beyond those inherited from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;

@Dao(entityClass = OrderProductLinkEntity.class)
public interface IOrderProductLinkDao  extends IDao<OrderProductLinkEntity> {

}
