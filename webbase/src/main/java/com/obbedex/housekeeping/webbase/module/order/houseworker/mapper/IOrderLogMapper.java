package com.obbedex.housekeeping.webbase.module.order.houseworker.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 订单日志表
 */
public interface IOrderLogMapper extends EntityMapper<OrderLogEntity> {
}
