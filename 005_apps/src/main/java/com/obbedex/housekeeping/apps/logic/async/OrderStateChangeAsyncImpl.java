/*
 * Async task run when a service order changes state. doIo hands the order first to the order
 * service and then to the contract logic. Each step has its own try/catch, so an exception in one
 * is logged and the other still runs. The bind ID is the order code, and doIo returns 0 whatever
 * the steps did.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.obbedex.housekeeping.apps.logic.IContractLogic;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 当订单改变的时候,需要处理的逻辑
 */
public class OrderStateChangeAsyncImpl extends AbstractBindTaskOper {
   private static final Logger logger = LoggerFactory.getLogger(OrderStateChangeAsyncImpl.class);

   private HouseServiceOrderEntity _serviceOrder;
   IOrderService _orderService;
   private IContractLogic _contractLogic;

   public OrderStateChangeAsyncImpl(HouseServiceOrderEntity order, IOrderService orderService,
                                    IContractLogic contractLogic) {
      _serviceOrder = order;
      _contractLogic = contractLogic;
      _orderService = orderService;
   }

   @Override
   public String getBindTaskID() {
      // The bind ID is the order code; a null order passed to the constructor fails here.
      return _serviceOrder.getCode();
   }

   @Override
   public int doIo() {
      orderProcess();
      contractProcess();

      logger.info("订单状态改变,订单号:{}", _serviceOrder.getCode());
      return 0;
   }

   private void contractProcess() {
      try {
         _contractLogic.orderProgressChanged(_serviceOrder);
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
   }

   private void orderProcess() {
      try {
         _orderService.orderProgressChanged(_serviceOrder);
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
   }
}
