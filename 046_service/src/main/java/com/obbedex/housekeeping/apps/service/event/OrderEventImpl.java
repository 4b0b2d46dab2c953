/*
 * Reacts to order events sent to the methods marked with @MyListener, where each method is picked
 * by its int value. Only the comment handler does any work. It loads the order named in the event
 * payload and recomputes the additional charge for each pair of a service order and a worker link
 * order. The finished handler and the key 1 handler only return when the parameter is null. The
 * comment handler logs its failures instead of rethrowing them, so the code that fired the event
 * never sees them.
 */
package com.obbedex.housekeeping.apps.service.event;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrderEventImpl {

	protected static final Logger logger = LoggerFactory.getLogger(OrderEventImpl.class);

	@Inject
	IOrderService _orderService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@Inject
	IHouseWorkerOrderLinkService _workerOrderService;

	@MyListener(value = 1, subStr = "")
	public void testEvent(Param p) {
		if (p == null) {
			return;
		}

	}

	@MyListener(value = OrderEventConst.finished, subStr = "")
	public void orderFinishedEvent(Param p) {
		if (p == null) {
			return;
		}
	}

	@MyListener(value = OrderEventConst.comment, subStr = "")
	public void orderCommenteddEvent(Param p) {
		if (p == null) {
			return;
		}
		try {
			// The payload must be an OrderEventBean; any other type throws ClassCastException,
			// which the catch below logs.
			OrderEventBean orderEvent = (OrderEventBean) p.get();
			OrderInfoEntity order = _orderService.getOrder(orderEvent.getOrderId(), orderEvent.getOrderType());
			// A missing order throws IllegalArgumentException here, which ends the handler before
			// any charge is computed.
			Preconditions.checkArgument(order != null);

			// 计算附加费用

			if (order instanceof HouseWorkerOrderLinkEntity) {
				// A worker link order is paired with its parent service order, which is found by
				// the link's order id.
				HouseWorkerOrderLinkEntity workerOrder = (HouseWorkerOrderLinkEntity) order;
				HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.get(workerOrder.getOrderId());
				_orderService.computeOrderAdditionalMoney(serviceOrderEntity, workerOrder);
			} else if (order instanceof HouseServiceOrderEntity) {
				// A service order is recomputed once for each worker link that matches its corp id
				// and code. With no links nothing is computed, but the comment is still logged.
				List<HouseWorkerOrderLinkEntity> lists = _workerOrderService.getWorkerLinkOrders(((HouseServiceOrderEntity) order).getCorpId(), ((HouseServiceOrderEntity) order).getCode());
				for (HouseWorkerOrderLinkEntity link : lists) {
					_orderService.computeOrderAdditionalMoney((HouseServiceOrderEntity) order, link);
				}
			}

			logger.info("用户评价订单:{} {} - 评价:{} {}", orderEvent.getOrderId(), orderEvent.getOrderType(), order.getCommentScore(), order.getComment());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}
