/*
 * Declares the WeChat shop operations: one-time setup, turning a basket into a stored unpaid
 * order, and requesting WeChat Pay JSAPI signing data for either a goods order or a wallet
 * recharge. Booking and both pay calls take a MsgResponse that the implementation fills with a
 * status code and text. They return null when the request is refused.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;

public interface IWechatEshopLogic {

	/**
	 *  初始化所有
	 */
	void init();

	/**
	 * The implementation returns null for rejected input, after writing a negative code and a
	 * readable reason into msg.
	 */
	OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp, WechatBookOrderVO bookOrderVO,
			PayTypeEnum payTypeEnum, String clientIp, UserAddressEntity userAddress, MsgResponse msg) throws Exception;


	/**
	 *  订单支付请求
	 *
	 * @param order
	 */
	WXPaySignInfo pay(
			OrgElectricalOrderEntity order, String name, String weixinId, String payWeixinId, String openIdPay, OrgUser4WechatEntity orgUser, MsgResponse msg) throws Exception ;

	/**
	 * Takes the payer's IP as an argument, whereas pay reads it from the order; the recharge's own
	 * order code serves as the trade number.
	 */
	WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity,
			String name, String weixinId, String payWeixinId, String openIdPay, OrgUser4WechatEntity orgUser, String orgUserIp, MsgResponse msg) throws Exception;
}
