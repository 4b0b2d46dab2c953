/*
 * Turns two order events into follow-up work, routed to a handler method by the numeric code in
 * its listener annotation. Each handler resolves the event payload into an order through getOrder,
 * acts only on house-service orders, and logs any exception instead of rethrowing it. A finished
 * order gets its contract's order sort recomputed and a reward booked. An audited order is passed
 * to finance settlement only when its audit state is Pass.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrderEventLogicImpl {
  protected final static Logger logger = LoggerFactory.getLogger(OrderEventLogicImpl.class);

  @Inject
  IOrderLogic _orderLogic;

  @Inject
  IFinanceLogic _finaceLogic;

  @Inject
  IContractInfoDBLogic _contractInfoDBLogic;

  /**
   * Returns null when the payload is null. The cast assumes the payload is an OrderEventBean; any
   * other type throws ClassCastException, which the handlers catch and log.
   */
  private OrderInfoEntity getOrder(Param param) {
    OrderEventBean bean = (OrderEventBean) param.get();
    if (null == bean) {
      return null;
    }
    OrderInfoEntity orderInfoEntity = _orderLogic.getOrder(bean.getOrderId(), bean.getOrderType());
    return orderInfoEntity;
  }

  // order finished event
  @MyListener(value = 4097, subStr = "")
  public void finishedEvent(Param param) {
    if (null == param) {
      return;
    }
    try {
      OrderInfoEntity orderInfoEntity = getOrder(param);
      // 需要根据条件选择性处理
      if (orderInfoEntity instanceof HouseServiceOrderEntity) {
        HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
        // Sort recomputation runs first; if it throws, the reward is never booked.
        this._contractInfoDBLogic.computeOrderSort(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
        this._orderLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);

      }
    } catch (Exception e) {
      // Exceptions stop here, so the caller of this handler never sees a failure.
      logger.error(e.getMessage(), e);
    }
  }

  // order audited event
  @MyListener(value = 4098, subStr = "")
  public void auditedEvent(Param param) {
    if (null == param) {
      return;
    }
    try {
      OrderInfoEntity orderInfoEntity = getOrder(param);
      // 需要根据条件选择性处理
      if (orderInfoEntity instanceof HouseServiceOrderEntity) {
        HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
        // 结算
        if (serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
          this._finaceLogic.onOrderAudited(serviceOrderEntity);
        }
      }
    } catch (Exception e) {
      logger.error("event:{}", 4098);
      logger.error(e.getMessage(),e);
    }
  }
}
