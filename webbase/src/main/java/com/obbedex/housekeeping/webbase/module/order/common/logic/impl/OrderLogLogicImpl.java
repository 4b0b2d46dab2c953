/*
 * Records order log entries through the persistence methods inherited from MapperDao, which is
 * built from an injected IOrderLogMapper and the OrderLogEntity class. addOrderLog wraps the
 * inherited save call so that any exception is caught and logged rather than thrown.
 */
package com.obbedex.housekeeping.webbase.module.order.common.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.common.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.common.mapper.IOrderLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderLogLogicImpl extends MapperDao<OrderLogEntity> implements IOrderLogLogic {
    protected final static Logger logger = LoggerFactory.getLogger(OrderLogLogicImpl.class);

    @Inject
    IOrderLogMapper _mapper;

    @Inject
    public OrderLogLogicImpl(IOrderLogMapper mapper) {
        // The mapper and entity class go to MapperDao, whose save is what addOrderLog calls.
        super(mapper, OrderLogEntity.class);
    }

    // Saving a log entry must not break the caller; failures are only logged.
    @Override
    public void addOrderLog(OrderLogEntity orderLogEntity) {
        try {
            save(orderLogEntity);
        } catch (Exception e) {
            // The exception is swallowed, so a caller cannot tell whether the entry was stored.
            logger.error(e.getMessage(), e);
        }
    }

}
