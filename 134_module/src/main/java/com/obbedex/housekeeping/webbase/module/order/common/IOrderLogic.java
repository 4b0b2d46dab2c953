package com.obbedex.housekeeping.webbase.module.order.common;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

/**
 * 订单公用逻辑
 *
 *
 */
public interface IOrderLogic {
	
	/**
	 * 发送评论消息给阿姨
	 * @param objId
	 */
	void sendCommentWechatMsg(HouseServiceOrderEntity objId);	
	
	/**
	 * 获取订单
	 * @param orderId
	 * @param orderType
	 * @return
	 */
	OrderInfoEntity getOrder(Long orderId,Integer orderType);
	
	/**
	 * 计算订单服务人员从上一个服务地点到当前服务地点的距离
	 * @param currentService
	 * @param curLink
	 * @return
	 */
	Long computeServiceDistance(HouseServiceOrderEntity currentService,
			HouseWorkerOrderLinkEntity curLink);

	/**
	 * 更新订单
	 * */
	void update(OrderInfoEntity curOrder);
	
	/**
	 * 订单完成后，通过微信奖励阿姨
	 * @param objId
	 */
	void bookServiceOrderRewardFromWechat(HouseServiceOrderEntity objId);
	
	/**
	 * 计算订单的附加费用
	 * */
	void computeOrderAdditionalMoney(HouseServiceOrderEntity serviceOrder);
}
