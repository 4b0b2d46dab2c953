/*
 * Interface for order logic used by the app layer, covering house-worker order lookups, follow-up
 * after a successful purchase, and customer comments with their WeChat notification and booking
 * reward steps.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.List;

public interface IOrderAppLogic {

	public IOrderService getOrderService();

	List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(
			String houseWorkCode);

	HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId, String code);

	void buyCallBack4Ok(OrgElectricalOrderEntity order, OrgUserEntity orgUser);

	/**
	 * Takes a MsgResponse alongside its boolean result, the same shape rebookServiceOrder uses to
	 * report a failure code and message.
	 */
	boolean comment(UserOrderCommentLogVO commentLog, OrgUserEntity orgUser, MsgResponse msg);

	void sendCommentWechatMsg(HouseServiceOrderEntity serviceOrder);


	void bookServiceOrderRewardFromWechat(
			HouseServiceOrderEntity orgElectricalOrderEntity);

}
