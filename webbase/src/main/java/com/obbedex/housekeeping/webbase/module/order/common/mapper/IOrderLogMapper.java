/*
 * Mapper for OrderLogEntity; everything it offers comes from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.order.common.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrderLogMapper extends EntityMapper<OrderLogEntity> {
}
