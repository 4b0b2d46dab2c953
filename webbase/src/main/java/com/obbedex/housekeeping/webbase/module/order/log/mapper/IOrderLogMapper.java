package com.obbedex.housekeeping.webbase.module.order.log.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * <pre>
 * 订单日志操作
 * </pre>
 *
 */
public interface IOrderLogMapper extends EntityMapper<OrderLogEntity> {

}
