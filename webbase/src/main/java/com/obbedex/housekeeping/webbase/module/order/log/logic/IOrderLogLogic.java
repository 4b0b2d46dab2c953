package com.obbedex.housekeeping.webbase.module.order.log.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * <pre>
 * 订单日志逻辑类
 * </pre>
 *
 */
public interface IOrderLogLogic extends IEntityLogic<OrderLogEntity> {

    /**
     * 添加操作日志
     *
     * @param OrderLogEntity
     */
    void addOrderLog(OrderLogEntity OrderLogEntity);

}
