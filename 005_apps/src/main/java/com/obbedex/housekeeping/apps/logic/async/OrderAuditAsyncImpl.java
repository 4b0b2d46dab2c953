/*
 * Async task that holds a service order and the order service; doIo logs the order code and
 * returns 0.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动验单
 */
public class OrderAuditAsyncImpl extends AbstractBindTaskOper {
   private static final Logger logger = LoggerFactory.getLogger(OrderAuditAsyncImpl.class);

   private HouseServiceOrderEntity _serviceOrder;
   IOrderService _orderService;

   public OrderAuditAsyncImpl(HouseServiceOrderEntity order, IOrderService orderService) {
      _serviceOrder = order;
      _orderService = orderService;
   }


   @Override
   public String getBindTaskID() {
      // The task ID is the order's code, so a null order passed to the constructor fails here.
      return _serviceOrder.getCode();
   }

   @Override
   public int doIo() {
      logger.info("自动验单,订单号:{}", _serviceOrder.getCode());

      return 0;
   }

   private void auditOrder() {

   }
}
