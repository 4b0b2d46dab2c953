/*
 * Contract for the application-wide service. It covers the start and stop lifecycle, lock objects
 * per key, order code generation, service lookup by class, event firing, a distance check against
 * the customer address and WeChat tip messages.
 */
package com.obbedex.housekeeping.apps.service.global;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;

public interface IGlobalService {

	void init() throws Exception;

	void stop();

	Object getLockObj(String code);

	String genOrderCode();

	<T> T getService(Class<?> classZ);

	/**
	 * dispatch chooses between running the listeners at once and queuing the event to be handled
	 * asynchronously.
	 */
	void fire(int type, boolean dispatch, Object... params);

	boolean checkDistance(HouseServiceOrderEntity orderEntity, HouseWorkerOrderLinkEntity houswWorkerLinkOrder, Double lat, Double lng, double distance);

	void sendWechatTipMsg(WechatTipMsgTypeEnum tipMsg, String wxId, String openid, WechatTemplateMsg wechatMessageBody);

}
