/*
 * Handles the two order event codes through MyListener-annotated methods, each receiving a Param
 * whose payload is an OrderEventBean. Both handlers load the order through getOrder and act only
 * when it is a HouseServiceOrderEntity. Both catch and log every exception, so a failed event is
 * not rethrown. On completion the contract's order sort is recomputed from the order's corpId and
 * contractNo. On audit the order is logged as JSON and passed to finance logic only when its audit
 * state is Pass.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

import com.alibaba.fastjson.JSONObject;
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
    protected static final Logger logger = LoggerFactory.getLogger(OrderEventLogicImpl.class);
    @Inject
    IOrderLogic _orderLogic;
    @Inject
    IFinanceLogic _finaceLogic;
    @Inject
    IContractInfoDBLogic _contractInfoDBLogic;
    /**
     * Casts the payload to OrderEventBean, so any other payload type throws ClassCastException,
     * which the handlers' catch blocks log. A null payload gives null; otherwise the result is
     * whatever the order logic returns for the bean's order id and type.
     */
    private OrderInfoEntity getOrder(Param param) {
        OrderEventBean bean = (OrderEventBean)param.get();
        if(bean == null) {
            return null;
        }
        OrderInfoEntity orderInfoEntity = _orderLogic.getOrder(bean.getOrderId(), bean.getOrderType());
        return orderInfoEntity;
    }

    //订单完成
    @MyListener(value = OrderEvent.finished, subStr = "")
    public void finishedEvent(Param param){
        if(param == null) {
            return;
        }
        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            // A null order fails instanceof just as another order type does, so a missing order is
            // skipped without error.
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                _contractInfoDBLogic.computeOrderSort(serviceOrderEntity.getCorpId(), serviceOrderEntity.getContractNo());
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
    }

    //验单
    @MyListener(value = OrderEvent.audited,subStr = "")
    public void auditedEvent(Param param) {
        if(param==null){
            return;
        }
        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);
            logger.info("订单验单事件:{}", JSONObject.toJSONString(orderInfoEntity));
            if (orderInfoEntity instanceof HouseServiceOrderEntity) {
                HouseServiceOrderEntity serviceOrderEntity = (HouseServiceOrderEntity) orderInfoEntity;
                // Any audit state other than Pass is logged above but never reaches finance.
                if (serviceOrderEntity.getAuditState() == AuditStateEnum.Pass.getIndex()) {
                    _finaceLogic.onOrderAudited(serviceOrderEntity);
                }
            }
        }
        catch (Exception e) {
            // The event code is logged first so the stack trace that follows can be tied to the
            // audit event.
            logger.error("event:{}",OrderEvent.audited);
            logger.error(e.getMessage(),e);
        }
    }
}
