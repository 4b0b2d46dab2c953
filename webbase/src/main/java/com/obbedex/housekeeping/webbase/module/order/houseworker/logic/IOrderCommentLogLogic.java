/*
 * Declares comment-log logic for OrderCommentLogEntity: fetching one comment by order, comment
 * type and kind, optionally with a newData flag, and listing an order's comments.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IOrderCommentLogLogic extends IEntityLogic<OrderCommentLogEntity> {

	public OrderCommentLogEntity getComment(Long orderId, Integer commentType, Integer kind);

	public OrderCommentLogEntity getComment(Long orderId, Integer commentType, Integer kind, boolean newData);

	public List<OrderCommentLogEntity> getCommentList(Long orderId, Integer customerToWorker);
}
