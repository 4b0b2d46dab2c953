/*
 * Order log logic built on the generic MapperDao, with Guice supplying the order log mapper
 * through the constructor and again into a field.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderLogLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IOrderLogMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述: 订单日志逻辑实现
 */
@SuppressWarnings("unchecked")
public class OrderLogLogicImpl extends MapperDao<OrderLogEntity> implements IOrderLogLogic {
    protected static final Logger logger = LoggerFactory.getLogger(OrderLogLogicImpl.class);
    /**
     * Guice fills this field only after the constructor returns, so it is still null inside the
     * constructor.
     */
    @Inject
    IOrderLogMapper _mapper;

    @Inject
    public OrderLogLogicImpl(IOrderLogMapper mapper) {
        // The entity class is passed explicitly because the OrderLogEntity type argument is erased
        // at runtime.
        super(mapper, OrderLogEntity.class);
    }
}
