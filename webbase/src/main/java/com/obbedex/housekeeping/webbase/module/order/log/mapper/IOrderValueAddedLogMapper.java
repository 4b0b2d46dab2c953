package com.obbedex.housekeeping.webbase.module.order.log.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * <pre>
 * 订单增值服务操作日志
 * </pre>
 *
 */
public interface IOrderValueAddedLogMapper extends EntityMapper<OrderValueAddedLogEntity> {

}
