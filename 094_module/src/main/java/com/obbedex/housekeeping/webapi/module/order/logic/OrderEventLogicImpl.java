/*
 * Holds Guice singleton handlers marked with @MyListener for order event values 4097 and 4098.
 * Each handler turns an OrderEventBean payload into an order entity through getOrder, which asks
 * IOrderLogic using the bean's order id and order type. Only HouseServiceOrderEntity results are
 * acted on. The finished handler recomputes the contract's order sort from the order's corp id and
 * contract number. The audited handler passes orders whose audit state is Pass to the finance
 * logic. Exceptions are logged and not rethrown.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.webapi.module.finance.IFinanceLogic;
import com.obbedex.housekeeping.webapi.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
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

    private OrderInfoEntity getOrder(Param param){
        // A payload that is not an OrderEventBean throws ClassCastException here, which the
        // calling handler catches and logs.
        OrderEventBean bean= (OrderEventBean)param.get();
        // A null payload yields a null order; instanceof is false for null, so both handlers then
        // do nothing.
        if(bean==null){
            return null;
        }
        OrderInfoEntity orderInfoEntity=_orderLogic.getOrder(bean.getOrderId(),bean.getOrderType());
        return orderInfoEntity;
    }

    @MyListener(value =4097,subStr ="")
    public void finishedEvent(Param param){
        if(param==null){
            return;
        }

        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);

            // Orders of any other entity type are ignored by this handler.
            if(orderInfoEntity instanceof HouseServiceOrderEntity){
                HouseServiceOrderEntity serviceOrderEntity=(HouseServiceOrderEntity)orderInfoEntity;
                // The recalculation is keyed by corp id and contract number, so it covers the
                // contract this order belongs to.
                _contractInfoDBLogic.computeOrderSort(serviceOrderEntity.getCorpId(),serviceOrderEntity.getContractNo());

            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }

    @MyListener(value =4098,subStr ="")
    public void auditedEvent(Param param){
        if(param==null){
            return;
        }

        try {
            OrderInfoEntity orderInfoEntity = getOrder(param);

            if(orderInfoEntity instanceof HouseServiceOrderEntity){
                HouseServiceOrderEntity serviceOrderEntity=(HouseServiceOrderEntity)orderInfoEntity;
                // Orders whose audit state is not the Pass index return before the finance call.
                if(serviceOrderEntity.getAuditState()!= AuditStateEnum.Pass.getIndex()){
                    //审核不通过
                    return;
                }

                _finaceLogic.onOrderAudited(serviceOrderEntity,false);
            }
        }catch (Exception e){
            // The event number is logged before the stack trace so the failing listener can be
            // told apart in the log.
            logger.error("event:{}",4098);
            logger.error(e.getMessage(),e);
        }
    }
}
