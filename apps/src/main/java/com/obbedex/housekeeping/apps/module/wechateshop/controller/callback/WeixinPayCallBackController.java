/*
 * Handles WeChat Pay payment notifications for three kinds of purchase: shop goods orders, wallet
 * recharges and paid changes to a service order's booking time. Each handler parses the XML body
 * into an Order and recomputes its signature with the pay settings of the notification's app id,
 * rejecting a mismatch. It then finds the paying user by app id and openid within the account's
 * org and loads the local payment record by out trade number. A record already marked paid is
 * answered with SUCCESS and left unchanged; otherwise the record is updated and follow-up effects
 * run.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.callback;

import com.foxinmy.weixin4j.http.weixin.XmlResult;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.xml.ListsuffixResultDeserializer;
import com.foxinmy.weixin4j.xml.XmlStream;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderValueAddedLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.bind.UnmarshalException;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each handler takes the raw notification body as content, and the request parameter is not read
 * by any of them. Replies are XML results inside HTTP 200, except for early exits that return an
 * empty body or a 500.
 */
@NettyController
@Path("/wechateshop/pay/calllback")
@Produces("application/json")
public class WeixinPayCallBackController {
    protected static final Logger logger=LoggerFactory.getLogger(WeixinPayCallBackController.class);
	
    @Inject@Named("APP.GLOBAL.CONF")
	ImmutableMap<String,String> _conf;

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
	IOrderValueAddedLogService _orderValueAddedLogService;
	@Inject
	IUserWalletService _userWalletService;
	@Inject
	IOrderAppLogic _orderLogic;
	/**
	 * Used for the asynchronous points event after a goods payment and for the booking-service
	 * notification after a booking-time change.
	 */
	@Inject
	ZerocCenterRPCClient _centerClient;
	@Inject
	protected IUserDoLogsService _doLogService;

    /***
     * 官方商城 -- 购买商品支付回调
     * @Description:pay_callback
     * @param request
     * @param content
     */
	@Path("/buygoods")
	@POST
	@Produces("application/json")
	public Response pay_callback(@Context HttpRequest request,String content) {
		// The raw body is logged before parsing, so malformed notifications are still recorded.
		logger.info("jsapi_notify_order_info:{}",content);
		// The default reply is SUCCESS; it is replaced with FAIL by the rejection branches and by
		// the generic catch.
		String result=XmlStream.toXML(new XmlResult("SUCCESS",""));
		try {
			// Malformed XML throws UnmarshalException, which is handled separately below and
			// answered with a 500.
			Order wechatOrder=(Order)ListsuffixResultDeserializer.deserialize(content,Order.class);
			String sign=wechatOrder.getSign();
			String outTrade=wechatOrder.getOutTradeNo();
			String weixinId=wechatOrder.getAppId();
			// The pay settings and the account are both chosen by the app id inside the
			// notification, so one endpoint serves several official accounts.
			IWechatPay weixinPay=_wechatPayService.getWechatPay(weixinId);
			WeixinAccountEntity weixinAccount=_wechatLogic.getWeixinAccount(weixinId);
			// The signature is rebuilt from the parsed fields with that account's pay key. A
			// notification without a sign makes the equals call throw, and the generic catch then
			// replies FAIL.
			String valid_sign=weixinPay.getWeixinSignature(wechatOrder);
			GlobalServiceImpl.MsgLogger.info("微信pay----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}", weixinId,outTrade,sign,valid_sign,content);
			// On a signature mismatch the handler replies FAIL and leaves the order untouched.
			if(!sign.equals(valid_sign)){
				result=XmlStream.toXML(new XmlResult("FAIL","签名错误"));
				return Response.ok(result).build();
			}
			// The user is looked up only within the org id and org type of the account that owns
			// the app id.
			OrgUser4WechatEntity weixinUser=_orgWeixinUserService.getOrgUser(weixinId,wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
			if(weixinUser==null){
				result=XmlStream.toXML(new XmlResult("FAIL","用户不存在"));
				logger.error(result);
				// For an unknown user the FAIL result is only logged, and the reply is an empty
				// 200 body.
				return Response.ok("").build();
			}
			//查询电商订单
			OrgElectricalOrderEntity eshopOrder=_eshopOrderService.getOrderByOutTrade(weixinUser.getCorpId(),outTrade);
			// The order is found by the user's corp id together with the out trade number; if none
			// matches, the handler replies FAIL.
			if(eshopOrder==null){
				GlobalServiceImpl.ErrorLogger.info("不存在该订单----->outTrade={}", outTrade);
				result=XmlStream.toXML(new XmlResult("FAIL","不存在该订单"));
				GlobalServiceImpl.ErrorLogger.error(result);
				return Response.ok(result).build();
			}
			GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",eshopOrder.getCode(), weixinId,outTrade,sign,valid_sign,content);
			// Boxing the enum index and calling equals treats a null pay status as unpaid. A
			// repeat notification for a paid order gets SUCCESS, so totals and points are not
			// applied twice.
			if(Integer.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()).equals(eshopOrder.getPayStatus())){
				logger.info("电商订单:{} 已支付，忽略重复通知 outTrade={}", eshopOrder.getCode(), outTrade);
				return Response.ok(result).build();
			}
			// The payment counts only when both return_code and result_code are SUCCESS.
			if("SUCCESS".equals(wechatOrder.getReturnCode()) && "SUCCESS".equals(wechatOrder.getResultCode())){
				eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
				eshopOrder.setPayTime(System.currentTimeMillis());
				// The actual payment is total_fee from the notification, in fen, widened to long.
				eshopOrder.setActualPayment(wechatOrder.getTotalFee().intValue()*1L);
				// The raw notification is kept on the order, cut to 510 characters.
				eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(content, 510));
				_eshopOrderService.update(eshopOrder);
				// The post-payment order logic runs only after the order has been saved as paid.
				_orderLogic.buyCallBack4Ok(eshopOrder, weixinUser);

				// Integer division counts only whole yuan. For example, 2599 fen gives 25 times
				// PONTS_REWARD_BUY_GOODS, and anything under 100 fen gives 0 points.
				int points=PointsRewardConst.PONTS_REWARD_BUY_GOODS*(int)(eshopOrder.getActualPayment()/100);
				// The points event is sent asynchronously and not awaited, so the reply does not
				// wait for it.
				_centerClient.getRPC().userPointsEventAsync(weixinUser.getId(), UserTypeEnum.getUserType(weixinUser), "BuyGoods", points);
				logger.info("电商订单:{} 费用:实收：{} - 应付:{}  用户:{} 购买送积分:{}", eshopOrder.getCode(),eshopOrder.getActualPayment(),eshopOrder.getPayment(), weixinUser.getUserName(),points);
			}else{
				// A failed payment is saved as PAY_FAIL, and the reply stays SUCCESS, which
				// acknowledges the notification.
				eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
				eshopOrder.setPayTime(System.currentTimeMillis());
				eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(content, 510));
				_eshopOrderService.update(eshopOrder);
			}
		} catch (UnmarshalException e) {
			// Unparseable XML gets a bare 500 with no XML result.
			logger.error("xml content error : {}", content);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		} catch(Exception e){
			// Any other exception is logged and answered with FAIL carrying its message, still
			// with status 200.
			logger.error(e.getMessage(),e);
			result=XmlStream.toXML(new XmlResult("FAIL",e.getMessage()));
		}
		Response.ResponseBuilder response=Response.ok(result);
		return response.build();
	}
	

	/***
	 * 微信支付回调 -- 充值
	 * @Description:recharge_callback
	 * @param request
	 * @param content
	 */
	@Path("/recharge")
	@POST
	@Produces("application/json")
	public Response recharge_callback(@Context HttpRequest request,String content) {
		String result=XmlStream.toXML(new XmlResult("SUCCESS",""));
		try {
			Order wechatOrder=(Order)ListsuffixResultDeserializer.deserialize(content,Order.class);
			String sign=wechatOrder.getSign();
			String outTrade=wechatOrder.getOutTradeNo();
			// The out trade number must be numeric here, because it is the recharge order id. A
			// non-numeric value throws and ends in a FAIL reply.
			Long outTradeId=Long.parseLong(outTrade);
			String weixinId=wechatOrder.getAppId();
			IWechatPay weixinPay=_wechatPayService.getWechatPay(weixinId);
			WeixinAccountEntity weixinAccount=_wechatLogic.getWeixinAccount(weixinId);
			String valid_sign=weixinPay.getWeixinSignature(wechatOrder);
			GlobalServiceImpl.MsgLogger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}", weixinId,outTradeId,sign,valid_sign,content);
			if(!sign.equals(valid_sign)){
				result=XmlStream.toXML(new XmlResult("FAIL","签名错误"));
				return Response.ok(result).build();
			}
			OrgUser4WechatEntity weixinUser=_orgWeixinUserService.getOrgUser(weixinId,wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
			if(weixinUser==null){
				result=XmlStream.toXML(new XmlResult("FAIL","用户不存在"));
				logger.error(result);
				// For an unknown user the reply is an empty body.
				return Response.ok("").build();
			}
			//查询充值订单
			UserRechargeLogEntity rechargeLogEntity=_userWalletService.getRechargeLogByOrder(weixinUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(),
					outTradeId,OrderTypeEnum.wehatPay.getIndex());
			// The recharge record is matched by user id, the wechatUser4Org user type, the order
			// id and the wehatPay order type; when none is found, the reply is an empty body.
			if(rechargeLogEntity==null){
				GlobalServiceImpl.ErrorLogger.info("不存在充值记录----->outTrade={}", outTradeId);
				result=XmlStream.toXML(new XmlResult("FAIL","不存在充值记录"));
				GlobalServiceImpl.ErrorLogger.error(result);
				return Response.ok("").build();
			}
			GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",rechargeLogEntity.getOrderId(), weixinId,outTradeId,sign,valid_sign,content);
			// Locking on the class object serialises recharge processing within this JVM. The
			// record is read again inside the lock, so a concurrent notification that has already
			// set result to 1 is seen.
			synchronized (UserRechargeLogEntity.class) {
			rechargeLogEntity=_userWalletService.getRechargeLogByOrder(weixinUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(),
					outTradeId,OrderTypeEnum.wehatPay.getIndex());
			// Result 1 marks a recharge as applied; it is set further down, in the same lock as
			// the wallet credit.
			if(Integer.valueOf(1).equals(rechargeLogEntity.getResult())){
				logger.info("充值记录已处理，忽略重复通知 outTrade={}", outTradeId);
				return Response.ok(result).build();
			}
			// The paid total_fee must equal the recharge's costMoney exactly: 10000 against 10000
			// passes, but 9900 against 10000 is rejected. On rejection nothing is written and the
			// reply is FAIL.
			if(!"SUCCESS".equals(wechatOrder.getReturnCode()) || !"SUCCESS".equals(wechatOrder.getResultCode())
					|| wechatOrder.getTotalFee().longValue() != rechargeLogEntity.getCostMoney()){
				result=XmlStream.toXML(new XmlResult("FAIL","实付失败"));
				return Response.ok(result).build();
			}

			//增加用户余额
			synchronized (UserWalletInfoEntity.class) {
				// The wallet read-modify-write is nested in a second class lock. A wallet is
				// created when the user has none yet.
				UserWalletInfoEntity userWalletInfo=_userWalletService.getUserWallet(weixinUser.getId(),UserTypeEnum.wechatUser4Org.getIndex());
				if(userWalletInfo==null){
					userWalletInfo=_userWalletService.createUserWallet(weixinUser);
				}
				// Both balances grow by the recharge log's amounts. For example, a wallet at cost
				// 2000 and gift 0 with a recharge of 10000 plus 500 gift becomes 12000 and 500.
				userWalletInfo.setCostMoney(userWalletInfo.getCostMoney()+rechargeLogEntity.getCostMoney());
				userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney()+rechargeLogEntity.getGiftMoney());
				_userWalletService.update(userWalletInfo);
				// The paid amount is recorded, and result is set to 1 after the wallet update,
				// which marks the recharge as applied.
				rechargeLogEntity.setPayment(wechatOrder.getTotalFee().intValue()*1L);
				rechargeLogEntity.setResult(1);
				_userWalletService.updateRechargeLog(rechargeLogEntity);

				// A wallet history entry records the recharge with its cost and gift amounts, the
				// order reference and WeChat as the pay type.
				WalletUserDoLogEntity walletLog=new WalletUserDoLogEntity();
				walletLog.setCorpId(weixinUser.getCorpId());
				walletLog.setUserId(weixinUser.getId());
				walletLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
				walletLog.setUserName(weixinUser.getUserName());
				walletLog.setOrgId(weixinUser.getOrgId());
				walletLog.setOrgType(weixinUser.getOrgType());
				walletLog.setCostMoney(rechargeLogEntity.getCostMoney());
				walletLog.setGiftMoney(rechargeLogEntity.getGiftMoney());
				walletLog.setOrderId(rechargeLogEntity.getOrderId());
				walletLog.setOrderType(rechargeLogEntity.getOrderType());
				walletLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
				walletLog.setCreateTime(System.currentTimeMillis());
				walletLog.setDoType(UserWealthDoTypeEnum.recharge.getIndex());
				_userWalletService.addWalletLog(walletLog);
			}
			}
		} catch(Exception e){
			logger.error(e.getMessage(),e);
			result=XmlStream.toXML(new XmlResult("FAIL",e.getMessage()));
		}
		Response.ResponseBuilder response=Response.ok(result);
		return response.build();
	}

	/***
	 * 微信支付回调 -- 付费修改服务订单预约时间
	 * @Description:pay4ModifyBookTime_callback
	 * @param request
	 * @param content
	 */
	@Path("/pay4ModifyBookTime")
	@POST
	@Produces("application/json")
	public Response pay4ModifyBookTime_callback(@Context HttpRequest request,String content) {
		// The default reply is SUCCESS unless a branch or the catch replaces it.
		String result=XmlStream.toXML(new XmlResult("SUCCESS",""));
		try {
			Order wechatOrder=(Order)ListsuffixResultDeserializer.deserialize(content,Order.class);
			String sign=wechatOrder.getSign();
			String outTrade=wechatOrder.getOutTradeNo();
			String weixinId=wechatOrder.getAppId();
			IWechatPay weixinPay=_wechatPayService.getWechatPay(weixinId);
			WeixinAccountEntity weixinAccount=_wechatLogic.getWeixinAccount(weixinId);
			String valid_sign=weixinPay.getWeixinSignature(wechatOrder);
			GlobalServiceImpl.MsgLogger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}", weixinId,outTrade,sign,valid_sign,content);
			if(!sign.equals(valid_sign)){
				result=XmlStream.toXML(new XmlResult("FAIL","签名错误"));
				return Response.ok(result).build();
			}
			OrgUser4WechatEntity weixinUser=_orgWeixinUserService.getOrgUser(weixinId,wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
			if(weixinUser==null){
				result=XmlStream.toXML(new XmlResult("FAIL","用户不存在"));
				logger.error(result);
				return Response.ok("").build();
			}
			//查询增值服务支付记录
			OrderValueAddedLogEntity valueAddedLog=_orderValueAddedLogService.getByTradeNo(outTrade,OrderTypeEnum.wehatPay.getIndex());
			// A missing payment record gets a bare 500 rather than an XML result.
			if(valueAddedLog==null){
				GlobalServiceImpl.ErrorLogger.info("不存在支付记录----->outTrade={}", outTrade);
				result=XmlStream.toXML(new XmlResult("FAIL","不存在充值记录"));
				GlobalServiceImpl.ErrorLogger.error(result);
				return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
			}
			GlobalServiceImpl.MsgLogger.info("订单增值服务: pay orderId:{}-orderType:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",valueAddedLog.getOrderId(),valueAddedLog.getOrderType(), weixinId,outTrade,sign,valid_sign,content);

			// A record already marked PAY_SUCCESS is acknowledged without changing the booking
			// again.
			if(Integer.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()).equals(valueAddedLog.getPayStatus())){
				logger.info("增值服务支付记录已处理，忽略重复通知 outTrade={}", outTrade);
				return Response.ok(result).build();
			}
			// Updates go through a copy made by cloneEntityOnlyId, while valueAddedLog keeps the
			// loaded values that are read below.
			OrderValueAddedLogEntity orderValueAddedLog=(OrderValueAddedLogEntity)HomeKeepingUtils.cloneEntityOnlyId(valueAddedLog);
			// A failed payment is saved as PAY_FAIL and answered with FAIL.
			if(!"SUCCESS".equals(wechatOrder.getReturnCode()) || !"SUCCESS".equals(wechatOrder.getResultCode())){
				orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
				_orderValueAddedLogService.update(orderValueAddedLog);
				result=XmlStream.toXML(new XmlResult("FAIL","实付失败"));
				return Response.ok(result).build();
			}
			//更新支付状态
			orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
			// The paid status, amount and time are saved before the lock and before the booking
			// change. An exception later in the handler leaves the record paid, and the reply is
			// FAIL.
			orderValueAddedLog.setActualPayMoney(wechatOrder.getTotalFee().intValue()*1L);
			orderValueAddedLog.setPayTime(System.currentTimeMillis());
			_orderValueAddedLogService.update(orderValueAddedLog);

			// The class lock serialises the order read and booking update within this JVM.
			synchronized (OrderValueAddedLogEntity.class) {
				//修改预约时间
				OrderInfoEntity orderInfoEntity=_orderLogic.getOrderService().getOrder(valueAddedLog.getOrderId(), valueAddedLog.getOrderType());
				// Only records of type modifyBookTime4ServiceOrder change the booking, and their
				// data1 holds the new booking time; any other type just ends with the status
				// update.
				if(valueAddedLog.getValueAddedType().intValue()==OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex()){
					// The loaded order is cast to a service order. If the cast fails, the catch
					// produces a FAIL reply.
					HouseServiceOrderEntity serviceOrder=(HouseServiceOrderEntity)orderInfoEntity;
					logger.info("用户支付费用，修改订单{}预约时间:{}",serviceOrder.getCode(),TimeUtils.formatYMDHMSTime(valueAddedLog.getData1()));
					Long oldBookTime=serviceOrder.getBookTime();
					String oldBookTimeStr="";
					// An old booking time of 1000 or less is left blank in the log text. The old
					// time is formatted with formatHMSTime, while the new time uses
					// formatYMDHMSTime.
					if(oldBookTime!=null && oldBookTime>1000){
						oldBookTimeStr= TimeUtils.formatHMSTime(oldBookTime);
					}
					String newBookTimeStr= TimeUtils.formatYMDHMSTime(valueAddedLog.getData1());
					// The update copy carries only the new booking time and WeChat as the booking
					// source.
					HouseServiceOrderEntity updateOrder=(HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
					updateOrder.setBookTime(valueAddedLog.getData1());
					updateOrder.setBookFrom(PlatformTypeEnum.wechat.getIndex());
					// After saving, the booking service is notified asynchronously by corp id and
					// order code. A user log entry then records the order code with the old and
					// new times.
					_orderLogic.getOrderService().update(updateOrder);
					//通知预约服务处理该订单
					_centerClient.getBookServicePrx().onBooked4ServiceOrderAsync(serviceOrder.getCorpId(), serviceOrder.getCode());
					//记录日志
					_doLogService.addDoLog(weixinUser,valueAddedLog.getCustomerUserIp(), AppLogReasons.ServiceOrderDoLog.modifyBookTimeOnPay,
							new Object[]{serviceOrder.getCode(),oldBookTimeStr,newBookTimeStr});
				}
			}
		} catch(Exception e){
			// Any exception is logged and answered with FAIL carrying its message.
			logger.error(e.getMessage(),e);
			result=XmlStream.toXML(new XmlResult("FAIL",e.getMessage()));
		}
		Response.ResponseBuilder response=Response.ok(result);
		return response.build();
	}

}
