/*
 * Asynchronous task bound to one service order, identified by its order code; doIo only logs that
 * code and returns 0.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单自动验单
 */
public class OrderAuditAsyncImpl extends AbstractBindTaskOper {

    private static final Logger logger = LoggerFactory.getLogger(OrderAuditAsyncImpl.class);

    /**
     * The order snapshot passed at construction; both the task ID and the log line read its code.
     */
    private HouseServiceOrderEntity _serviceOrder;

    IOrderService _orderService;

    public OrderAuditAsyncImpl(HouseServiceOrderEntity serviceOrder, IOrderService orderService) {
        this._serviceOrder = serviceOrder;
        this._orderService = orderService;
    }

    /**
     * 任务ID    此ID相同的任务将按照 添加顺序进行执行
     *
     * @return
     */
    @Override
    public String getBindTaskID() {
        // The order code keys this task the same way as the order state-change task, so both share
        // one ID per order.
        return this._serviceOrder.getCode();
    }

    @Override
    public int doIo() {

        logger.info("自动验单,订单号:{}", _serviceOrder.getCode());

        return 0;
    }

    /**
     * 自动验单
     */
    private void auditOrder() {
    }

}
