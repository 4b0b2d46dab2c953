/*
 * Handles order events dispatched to methods tagged @MyListener, each keyed by an integer value.
 * Each order handler receives a Param whose payload is an OrderEventBean. It looks the order up by
 * id and type through IOrderService and branches on the entity's concrete class. Finished service
 * orders get a reward booked through IOrderAppLogic, and commented orders get additional money
 * computed per worker link. Any Exception is caught and logged rather than passed back to the
 * caller.
 */
package com.obbedex.housekeeping.apps.service.event;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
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
    IOrderAppLogic _orderAppLogic;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderService;

    /**
     * Casts the payload to OrderEventBean, so any other payload type throws ClassCastException; a
     * null bean yields null without a lookup.
     */
    private OrderInfoEntity getOrder(Param param) {
        final OrderEventBean bean = (OrderEventBean) param.get();
        if (bean == null) return null;

        OrderInfoEntity orderInfoEntity = _orderService.getOrder(bean.getOrderId(),bean.getOrderType());

        return orderInfoEntity;
    }

    /**
     * Subscribes to listener value 1 and takes no action for any param.
     */
    @MyListener(value = 1, subStr = "")
    public void testEvent(Param param) {
        if (param == null) {
            return;
        }
    }

    /**
     * 订单完成事件
     * @param param 事件参数
     */
    @MyListener(value = 4098, subStr = "")
    public void orderFinishedEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            final OrderInfoEntity orderInfoEntity = getOrder(param);
            // instanceof is false for null, so a missing order or any non-service order type
            // finishes without booking a reward.
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                final HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;

                _orderAppLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);
            }
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 订单评价事件
     * @param param 事件参数
     */
    @MyListener(value = 4099, subStr = "")
    public void orderCommenteddEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            final OrderEventBean bean = (OrderEventBean) param.get();
            final OrderInfoEntity orderInfo = _orderService.getOrder(bean.getOrderId(),bean.getOrderType());
            // A missing order throws IllegalArgumentException here, which the catch logs, skipping
            // both computations and the info log below.
            Preconditions.checkArgument(orderInfo!=null);

            if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
                final HouseWorkerOrderLinkEntity workerOrder = (HouseWorkerOrderLinkEntity) orderInfo;
                // A worker link carries only the parent order's id, so the service order is loaded
                // in order to compute money for that one worker.
                final HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) _houseServiceOrderService.get(workerOrder.getOrderId());
                _orderService.computeOrderAdditionalMoney(serviceOrderEntity, workerOrder);
            } else if (orderInfo instanceof HouseServiceOrderEntity) {
                //计算所有员工奖励
                List<HouseWorkerOrderLinkEntity> lists = _workerOrderService.getWorkerLinkOrders(((HouseServiceOrderEntity) orderInfo).getCorpId(), ((HouseServiceOrderEntity) orderInfo).getCode());
                // Runs once per link found by corp id and order code; with no links, nothing is
                // computed.
                for (HouseWorkerOrderLinkEntity link : lists) {
                    _orderService.computeOrderAdditionalMoney((HouseServiceOrderEntity) orderInfo, link);
                }
            }
            // Reached only when the lookups and computations finished without throwing.
            logger.info("用户评价订单:{} {} - 评价:{} {}", bean.getOrderId(), bean.getOrderType(), orderInfo.getCommentScore(), orderInfo.getComment());

        }catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
