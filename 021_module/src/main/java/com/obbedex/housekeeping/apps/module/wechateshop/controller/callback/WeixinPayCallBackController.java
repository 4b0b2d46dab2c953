/*
 * Receives WeChat Pay asynchronous XML notifications for two flows, goods orders and wallet
 * recharges. Both handlers parse the body into an Order and check its signature against the app's
 * pay configuration. They then resolve the org WeChat user from the appId, the openId and the
 * account's org, and load the local record by out-trade number. The goods handler marks the order
 * paid or failed and runs the purchase follow-up, but skips orders that are already paid. The
 * recharge handler requires success codes and a matching amount. It then credits the wallet under
 * a lock, marks the log as done and appends a wallet log entry. Replies are XmlResult XML with
 * SUCCESS or FAIL, and a few branches send an empty body instead.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.callback;

import com.foxinmy.weixin4j.http.weixin.XmlResult;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.xml.ListsuffixResultDeserializer;
import com.foxinmy.weixin4j.xml.XmlStream;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.logic.IOrderLogic;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/pay/calllback")
@Produces({ MediaType.APPLICATION_JSON })
public class WeixinPayCallBackController {
	
	protected static final Logger logger = LoggerFactory.getLogger(WeixinPayCallBackController.class);
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	@Inject
	WechatProxyService _wechatProxyService;
	@Inject
	WechatPayService _wechatPayService;	
	@Inject
	IOrgUser4WeixinService _orgWeixinUserService;	
	
	@Inject
	protected IWechatService _wechatLogic;
	
	@Inject 
	IOrgElectricalOrderService _eshopOrderService;
	@Inject 
	IUserWalletService _userWalletService;
	@Inject
	IOrderLogic _orderLogic;

	@Path("/buygoods")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	public Response pay_callback(@Context HttpRequest request, String content) {
		// The default reply is SUCCESS. It is sent when processing completes, when the order was
		// already paid, and even when the payment itself failed.
		String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
		try {
			Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);

			final String sign = wechatOrder.getSign();	
			final String outTrade = wechatOrder.getOutTradeNo();
			final String weixinId = wechatOrder.getAppId();			
			IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);	
			WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);	
			// The expected signature is recomputed from the parsed fields. If the payload has no
			// sign, sign.equals throws and the catch block answers FAIL.
			final String valid_sign = weixinPay.getWeixinSignature(wechatOrder);
			GlobalServiceImpl.MsgLogger.info("微信pay----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTrade,sign,valid_sign,content);

			if (!sign.equals(valid_sign)) {
				result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
				return Response.ok(result).build();
			} 
			// The user lookup needs the account's org id and org type. An unknown appId that
			// yields a null account throws into the catch block.
			OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
			if(weixinUser==null){
				result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
				logger.error(result);
				// The FAIL XML is only logged here; the HTTP body sent back is empty.
				return Response.ok("").build();
			}
			OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByOutTrade(weixinUser.getCorpId(), outTrade);
			//不存在该订单
			if(eshopOrder==null){
				GlobalServiceImpl.ErrorLogger.info("不存在该订单----->outTrade={}", outTrade);
				result = XmlStream.toXML(new XmlResult("FAIL", "不存在该订单"));
				GlobalServiceImpl.ErrorLogger.error(result);
				return Response.ok(result).build();
			}
			GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",eshopOrder.getCode(),weixinId,outTrade,sign,valid_sign,content);
			// An order already marked paid is acknowledged without changes, so repeated
			// notifications do not run buyCallBack4Ok again.
			if(Integer.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()).equals(eshopOrder.getPayStatus())){
				//订单已支付
				return Response.ok(result).build();
			}
			// Both the return code and the result code must equal SUCCESS. Any other combination
			// stores PAY_FAIL but still replies SUCCESS.
			if("SUCCESS".equals(wechatOrder.getReturnCode()) && "SUCCESS".equals(wechatOrder.getResultCode())){
				 eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
				 eshopOrder.setPayTime(System.currentTimeMillis());
				 // total_fee is an int in cents; multiplying by 1l widens it to long for
				 // actualPayment.
				 eshopOrder.setActualPayment(wechatOrder.getTotalFee()*1l);
				 _eshopOrderService.update(eshopOrder);
				 // The order is saved as paid before the follow-up logic runs with the same entity
				 // and user.
				 _orderLogic.buyCallBack4Ok(eshopOrder, weixinUser);
			}else{
				 eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
				 eshopOrder.setPayTime(System.currentTimeMillis());
				 _eshopOrderService.update(eshopOrder);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
		}
		
		Response.ResponseBuilder responseBuilder = Response.ok(result);
		return responseBuilder.build();
	}
	@Path("/recharge")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	public Response recharge_callback(@Context HttpRequest request, String content) {
		String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
		try {
			Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);

			final String sign = wechatOrder.getSign();	
			final String outTrade = wechatOrder.getOutTradeNo();
			final String weixinId = wechatOrder.getAppId();			
			IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);	
			WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);	
			final String valid_sign = weixinPay.getWeixinSignature(wechatOrder);
			GlobalServiceImpl.MsgLogger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTrade,sign,valid_sign,content);

			if (!sign.equals(valid_sign)) {
				result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
				return Response.ok(result).build();
			} 
			OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
			if(weixinUser==null){
				result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
				logger.error(result);
				return Response.ok("").build();
			}
			// The log must match this user, the wechatUser4Org user type, the out-trade number and
			// the wehatPay order type. These are the same values the pay endpoint writes.
			UserRechargeLogEntity rechargeLogEntity = _userWalletService.getRechargeLogByOrder(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), outTrade, OrderTypeEnum.wehatPay.getIndex());
			//不存在充值记录
			if(rechargeLogEntity==null){
				GlobalServiceImpl.ErrorLogger.info("不存在充值记录----->outTrade={}", outTrade);
				result = XmlStream.toXML(new XmlResult("FAIL", "不存在充值记录"));
				GlobalServiceImpl.ErrorLogger.error(result);
				// A missing log gets an empty body; the FAIL XML goes only to the error log.
				return Response.ok("").build();
			}
			GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",rechargeLogEntity.getOrderCode(),weixinId,outTrade,sign,valid_sign,content);
			// An unsuccessful payment answers FAIL and leaves the log unpaid, with result still 0.
			if(!"SUCCESS".equals(wechatOrder.getReturnCode()) || !"SUCCESS".equals(wechatOrder.getResultCode())){
				result = XmlStream.toXML(new XmlResult("FAIL", "实付失败"));
				return Response.ok(result).build();
			}
			// The paid total must equal the log's cost exactly; gift money is not part of the
			// charge. For example, total_fee 5000 against a cost of 5000 passes, while 4999 is
			// refused.
			if(wechatOrder.getTotalFee()*1l != rechargeLogEntity.getCostMoney()){
				GlobalServiceImpl.ErrorLogger.error("充值金额不一致----->outTrade={},totalFee={},costMoney={}", outTrade, wechatOrder.getTotalFee(), rechargeLogEntity.getCostMoney());
				result = XmlStream.toXML(new XmlResult("FAIL", "金额不一致"));
				return Response.ok(result).build();
			}
			UserWalletInfoEntity userWalletInfo = null;
			// The lock on the class object serialises crediting within this JVM. Re-reading the
			// log inside the lock means two notifications for one out-trade number credit the
			// wallet once, because the second one sees result 1.
			synchronized (UserWalletInfoEntity.class) {
				UserRechargeLogEntity currentLog = _userWalletService.getRechargeLogByOrder(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), outTrade, OrderTypeEnum.wehatPay.getIndex());
				if(currentLog!=null && Integer.valueOf(1).equals(currentLog.getResult())){
					//充值记录已处理
					return Response.ok(result).build();
				}
				// Payment is set on the entity loaded before the lock; it is saved together with
				// result 1 below.
				rechargeLogEntity.setPayment(wechatOrder.getTotalFee()*1l);
				userWalletInfo = _userWalletService.getUserWallet(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
				// A first recharge creates the wallet with all balances at zero, so the additions
				// below never start from null.
				if(userWalletInfo==null){
					userWalletInfo = new UserWalletInfoEntity();
					userWalletInfo.setUserId(weixinUser.getId());
					userWalletInfo.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
					userWalletInfo.setOrgId(weixinUser.getOrgId());
					userWalletInfo.setOrgType(weixinUser.getOrgType());
					userWalletInfo.setCostMoney(0l);
					userWalletInfo.setGiftMoney(0l);
					userWalletInfo.setFrozenMoney(0l);
					userWalletInfo = _userWalletService.add(userWalletInfo);
				}
				// Both balances grow by the log's amounts. A wallet at cost 1000 and gift 0, plus
				// a log of 5000 and 500, ends at 6000 and 500.
				userWalletInfo.setCostMoney(userWalletInfo.getCostMoney()+rechargeLogEntity.getCostMoney());
				userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney()+rechargeLogEntity.getGiftMoney());
				_userWalletService.update(userWalletInfo);
				// Result 1 is the marker the re-read above checks before crediting.
				rechargeLogEntity.setResult(1);
				_userWalletService.updateRechargeLog(rechargeLogEntity);

				// Appends an audit entry of do type recharge that copies the credited amounts and
				// the order code and type.
				WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
				walletLog.setCorpId(weixinUser.getCorpId());
				walletLog.setUserId(weixinUser.getId());
				walletLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
				walletLog.setUserName(weixinUser.getUserName());
				walletLog.setOrgId(weixinUser.getOrgId());
				walletLog.setOrgType(weixinUser.getOrgType());
				walletLog.setCostMoney(rechargeLogEntity.getCostMoney());
				walletLog.setGiftMoney(rechargeLogEntity.getGiftMoney());
				walletLog.setOrderCode(rechargeLogEntity.getOrderCode());
				walletLog.setOrderType(rechargeLogEntity.getOrderType());
				walletLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
				walletLog.setCreateTime(System.currentTimeMillis());
				walletLog.setDoType(UserWealthDoTypeEnum.recharge.getIndex());
				_userWalletService.addWalletLog(walletLog);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any exception, including ones thrown by the lookups, replies FAIL carrying the
			// exception message.
			result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
		}
		
		Response.ResponseBuilder responseBuilder = Response.ok(result);
		return responseBuilder.build();
	}
}
