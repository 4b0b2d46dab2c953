/*
 * Stores order log entries through the inherited MapperDao, which gets the injected mapper and the
 * entity class from the constructor.
 */
package com.obbedex.housekeeping.webbase.module.order.log.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.log.mapper.IOrderLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderLogLogicImpl extends MapperDao<OrderLogEntity> implements IOrderLogLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrderLogLogicImpl.class);

    @Inject
    IOrderLogMapper _mapper;



    @Inject
    public OrderLogLogicImpl(IOrderLogMapper mapper) {
        super(mapper, OrderLogEntity.class);
    }

    @Override
    public void addOrderLog(OrderLogEntity logEntity) {
        try {
            this.save(logEntity);
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        }

    }



}
