/*
 * Contract for order log logic: the IEntityLogic operations for OrderLogEntity, plus addOrderLog
 * for recording one entry.
 */
package com.obbedex.housekeeping.webbase.module.order.common.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrderLogLogic extends IEntityLogic<OrderLogEntity> {
    void addOrderLog(OrderLogEntity orderLogEntity);
}
