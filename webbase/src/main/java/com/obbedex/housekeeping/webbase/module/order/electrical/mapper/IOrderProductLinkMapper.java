/*
 * Declares the MyBatis mapper for OrderProductLinkEntity, taking every operation from the generic
 * EntityMapper and adding none.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrderProductLinkMapper extends EntityMapper<OrderProductLinkEntity> {
	
}
