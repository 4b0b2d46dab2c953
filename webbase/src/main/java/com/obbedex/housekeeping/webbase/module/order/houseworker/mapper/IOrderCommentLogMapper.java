/*
 * MyBatis mapper for order comment log entities that adds nothing to EntityMapper;
 * OrderCommentLogLogicImpl injects it.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.mapper;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrderCommentLogMapper extends EntityMapper<OrderCommentLogEntity>{

}
