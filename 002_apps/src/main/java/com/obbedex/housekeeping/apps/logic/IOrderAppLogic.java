/*
 * Declares the app-level order operations: finding orders a worker has still to confirm, finding a
 * service order by corp and code, turning a paid e-shop order into service orders, recording a
 * customer comment, and sending a WeChat comment invitation.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import java.util.List;

public interface IOrderAppLogic {

	/**
	 * Exposes the underlying order service so callers such as the async state-change task can call
	 * it directly.
	 */
	IOrderService getOrderService();

	/** 查询某个服务工处于等待确认状态的订单 */
	public List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(
			String houseWorkerMobile);

	/** get HouseWorkerOrder By Code */
	public HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId,
			String code);

	/**
	 * The implementation creates one service order per purchased unit of each service product line
	 * and logs failures instead of throwing them.
	 */
	public void buyCallBack4Ok(OrgElectricalOrderEntity orgEshopOrder,
			OrgUser4WechatEntity orgUser);

	/**
	 * Returns false with msg code -1 when the order is missing or already has a main comment.
	 */
	public boolean comment(UserOrderCommentLogVO vo, OrgUserEntity customerUser, MsgResponse msg);

	/**
	 * 发送评价微信消息
	 * @param orderEntity 服务订单
	 * */
	public void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity);
}
