/*
 * Reads value-added service log entries for one order by passing an example entity to the
 * inherited MapperDao lookup, which is built from the injected mapper and the entity class.
 */
package com.obbedex.housekeeping.webbase.module.order.log.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderValueAddedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.order.log.mapper.IOrderValueAddedLogMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderValueAddedLogDBLogicImpl extends MapperDao<OrderValueAddedLogEntity> implements IOrderValueAddedLogDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrderValueAddedLogDBLogicImpl.class);


    @Inject
    public OrderValueAddedLogDBLogicImpl(IOrderValueAddedLogMapper mapper) {
        super(mapper, OrderValueAddedLogEntity.class);
    }


    @Override
    public List<OrderValueAddedLogEntity> getLogList(Long orderId, Integer orderType, Integer orderValueAddType){
        // All three keys are required; if any is null a new empty list comes back and no query
        // runs, so callers can iterate the result without a null check.
        if(orderId == null || orderType == null || orderValueAddType == null){
            return Lists.newArrayList();
        }

        OrderValueAddedLogEntity param = new OrderValueAddedLogEntity();
        param.setOrderId(orderId);
        param.setOrderType(orderType);
        param.setValueAddedType(orderValueAddType);

        // The example entity carries only the three keys, and the other three find arguments stay
        // null.
        return this.find(param, null, null, null);
    }

}
