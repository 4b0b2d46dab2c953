/*
 * Reacts to order events by recomputing sorting, rewards, finance entries and additional money for
 * the affected order. Each handler returns at once on a null Param. It then resolves the order
 * through getOrder, which reads an OrderEventBean from the Param and loads the order by id and
 * type. The handlers branch on the concrete entity class, so any other type or a null order has no
 * effect. Every handler catches and only logs exceptions, so a failing step skips the remaining
 * steps for that event and nothing reaches the caller.
 */
package com.obbedex.housekeeping.webapi.module.order.logic.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.webapi.module.order.logic.OrderEvent;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class OrderEventLogicImpl {
    protected static final Logger logger = LoggerFactory.getLogger(OrderEventLogicImpl.class);

    @Inject
    IOrderLogic _orderLogic;

    @Inject
    IFinanceLogic _finaceLogic;
    
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    
    @Inject
    IOrgElectricalOrderDBLogic _eorderDbLogic;

    /**
     * Loads the order named by the event payload and returns null when the payload is empty. A
     * payload of any other class throws ClassCastException here, which the calling handler catches
     * and logs.
     */
    private OrderInfoEntity getOrder(Param param) {
        OrderEventBean bean = (OrderEventBean) param.get();
        if (bean == null) {
            return null;
        }

        OrderInfoEntity orderInfoEntity = this._orderLogic.getOrder(bean.getOrderId(), bean.getOrderType());

        return orderInfoEntity;
    }

    /**
     * Handles the finished event in this order: for a service order, contract and electrical order
     * sorting are recomputed, a reward is booked and additional money is computed. For a worker
     * order link, only additional money is computed.
     */
    @MyListener(value = OrderEvent.finished, subStr = "")
    public void finishedEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            logger.info("订单完成事件");
            // The log line above runs before this type check, so it is written even when no order
            // was found.
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                this._contractInfoDBLogic.computeOrderSort(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo(), false);
                this._eorderDbLogic.computeOrderSort(serviceOrderEntity.getCorpId(), serviceOrderEntity.getEorderCode(), false);
                this._orderLogic.bookServiceOrderRewardFromWechat(serviceOrderEntity);
                this._orderLogic.computeOrderAdditionalMoney(serviceOrderEntity);
            } else if (orderInfoEntity instanceof HouseWorkerOrderLinkEntity) {
                HouseWorkerOrderLinkEntity orderLink = (HouseWorkerOrderLinkEntity) orderInfoEntity;
                this._orderLogic.computeOrderAdditionalMoney(orderLink);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Handles the audited event only for service orders whose audit state equals the Pass index;
     * finance is notified first, then additional money is recomputed.
     */
    @MyListener(value = OrderEvent.audited, subStr = "")
    public void auditedEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                if (serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    this._finaceLogic.onOrderAudited(serviceOrderEntity);
                    this._orderLogic.computeOrderAdditionalMoney(serviceOrderEntity);
                }
            }
        } catch (Exception e) {
            // Logs the event code before the stack trace so the failure can be tied to this
            // handler.
            logger.error("event:{}", OrderEvent.audited);
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Handles the financial audit event; a service order whose financial audit state is Pass only
     * has its additional money recomputed, with no finance call.
     */
    @MyListener(value = OrderEvent.auditMoney, subStr = "")
    public void auditMoneyEvent(Param param) {
        if (param == null) {
            return;
        }

        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                if (serviceOrderEntity.getFinancialAuditState() == AuditStateEnum.Pass.getIndex()) {
                    this._orderLogic.computeOrderAdditionalMoney(serviceOrderEntity);
                }
            }
        } catch (Exception e) {
            logger.error("event:{} error", OrderEvent.auditMoney);
            logger.error(e.getMessage(), e);
        }

    }

}
