/*
 * Declares storage of order comments. One comment is added or fetched by order, user type and
 * comment type, and an order's comments can be listed per user type.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;

import java.util.List;

public interface IOrderCommentLogService extends IEntityDataService<OrderCommentLogEntity>{

	OrderCommentLogEntity addComment(OrderCommentLogEntity comment);

	OrderCommentLogEntity getComment(Long orderId, Integer userType, Integer commentType);

	List<OrderCommentLogEntity> getCommentList(Long orderId, Integer userType);

}
