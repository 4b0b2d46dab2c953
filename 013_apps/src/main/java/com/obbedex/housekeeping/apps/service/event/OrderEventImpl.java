/*
 * Handles order events on methods marked with @MyListener and a numeric event code. Each handler
 * reads an OrderEventBean from the Param, loads the order through IOrderService by id and type,
 * and branches on the entity class returned. A finished service order gets a purchase reward
 * through IOrderAppLogic. A commented order has its additional money computed, either for one
 * worker link or for every worker link of a service order. Each handler catches and logs its own
 * exceptions, so none of them throws back to the code that invokes it.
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

/**
 * <Pre>
 * 订单相关事件
 * </Pre>
 */
@Singleton
public class OrderEventImpl {
    /**
     * Shared by all handlers, which log failures here instead of rethrowing them.
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrderEventImpl.class);

    @Inject
    IOrderService _orderService;

    @Inject
    IOrderAppLogic _orderAppLogic;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderService;


    ///////-----------------------订单事件----------------------------------- /////////

    private OrderInfoEntity getOrder(Param param) {
        // The cast expects an OrderEventBean payload; any other type throws ClassCastException,
        // which the catch in orderFinishedEvent logs.
        OrderEventBean bean = (OrderEventBean) param.get();
        if (bean == null) {
            return null;
        }
        // May return null when no order matches; the caller's instanceof check is then false, so
        // nothing happens.
        OrderInfoEntity orderInfoEntity = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
        return orderInfoEntity;
    }

    /**
     * 测试Event
     */
    @MyListener(value = 1, subStr = "")
    public void testEvent(Param param) {
        if (param == null) {
            return;
        }
    }

    /**
     * 订单完成事件
     */
    @MyListener(value = 4098, subStr = "")
    public void orderFinishedEvent(Param param) {
        if (param == null) {
            return;
        }
        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            // A null order or a worker-link order fails this test, so only a service order earns
            // the reward.
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                _orderAppLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);    // 预约服务商城购买奖励
            }
        } catch (Exception e) {
            // Catching Exception keeps a failed reward from reaching the code that raised the
            // event.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 订单评价ok事件
     */
    @MyListener(value = 4099, subStr = "")
    public void orderCommenteddEvent(Param param) {
        if (param == null) {
            return;
        }
        try {
            logger.info("用户评价事件 ");
            // This handler has no null check on the bean; a null payload throws on the next line
            // and ends in the catch.
            OrderEventBean bean = (OrderEventBean) param.get();
            OrderInfoEntity orderInfo = _orderService.getOrder(bean.getOrderId(), bean.getOrderType());
            // A missing order throws IllegalArgumentException, so no reward is computed and the
            // closing info log is skipped.
            Preconditions.checkArgument(orderInfo != null);
            if (orderInfo instanceof HouseWorkerOrderLinkEntity) {  //清洁员、护工评价
                HouseWorkerOrderLinkEntity workerOrder = (HouseWorkerOrderLinkEntity) orderInfo;
                // Loads the parent service order through the link's orderId, so the reward is
                // computed against the same pair as in the other branch.
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) _houseServiceOrderService.get(workerOrder.getOrderId());
                _orderService.computeOrderAdditionalMoney(serviceOrderEntity, workerOrder); // 计算打赏奖励
            } else if (orderInfo instanceof HouseServiceOrderEntity) {  //虚拟位
                // Worker links are found by corp id and order code; an empty list computes
                // nothing, and each link found is computed with the same service order.
                List<HouseWorkerOrderLinkEntity> lists = _workerOrderService.getWorkerLinkOrders(((HouseServiceOrderEntity) orderInfo).getCorpId(), ((HouseServiceOrderEntity) orderInfo).getCode());
                for (HouseWorkerOrderLinkEntity link : lists) {
                    _orderService.computeOrderAdditionalMoney((HouseServiceOrderEntity) orderInfo, link); // 计算打赏奖励
                }
            }
            // Reached only after the checks and computation succeed, so orderInfo is non-null
            // here.
            logger.info("用户评价订单:{} {} - 评价:{} {}", bean.getOrderId(), bean.getOrderType(), orderInfo.getCommentScore(), orderInfo.getComment());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
