/*
 * Declares the order operations callers use: reacting to a service order's progress change,
 * loading and updating an order by id and source, appending a log entry, and computing extra money
 * for a service order from its houseworker link.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

public interface IOrderService {

	void orderProgressChanged(HouseServiceOrderEntity serviceOrder);

	OrderInfoEntity getOrder(Long orderId, Integer orderSource);

	void update(OrderInfoEntity orderInfo);

	void addOrderLog(OrderLogEntity orderLog);

	void computeOrderAdditionalMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity houseWorkerOrderLink);

}
