/*
 * Declares the order operations. It syncs a service order's progress from its worker links, loads
 * and saves an order by its kind, and stores order log entries.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

public interface IOrderService {

	void orderProgressChanged(HouseServiceOrderEntity order);

	OrderInfoEntity getOrder(Long orderId, Integer orderType);

	void update(OrderInfoEntity defaultOrder);

	void addOrderLog(OrderLogEntity entity);

}
