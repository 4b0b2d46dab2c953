/*
 * Handles WeChat Pay XML payment notifications for two flows, goods purchases and wallet
 * recharges. Each handler parses the body into an Order and picks the pay signer by app id. It
 * rejects the notice if the recomputed signature differs, then resolves the org-bound WeChat user
 * and loads the local record keyed by the out trade number. A record already marked settled
 * returns SUCCESS untouched. Otherwise purchases update the order, run follow-up logic and request
 * points, while recharges mark the log and credit the wallet. Every reply is a 200 response whose
 * body is an XML result, or empty.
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
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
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
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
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

/**
 * Both endpoints read the raw request body as the String parameter; the injected HttpRequest is
 * not used by either method.
 */
@NettyController
@Path("/wechateshop/pay/calllback")
@Produces(MediaType.APPLICATION_JSON)
public class WeixinPayCallBackController {
    protected static final Logger logger = LoggerFactory.getLogger(WeixinPayCallBackController.class);

    @SuppressWarnings("unused")
    @Inject @Named("APP.GLOBAL.CONF") ImmutableMap<String, String> _conf;
    @Inject WechatProxyService _wechatProxyService;
    /**
     * Supplies the per-app-id IWechatPay used to recompute the notification signature.
     */
    @Inject WechatPayService _wechatPayService;
    @Inject IOrgUser4WeixinService _orgWeixinUserService;
    @Inject protected IWechatService _wechatLogic;
    /**
     * Shop orders are looked up by corp id plus out trade number.
     */
    @Inject IOrgElectricalOrderService _eshopOrderService;
    @Inject IUserWalletService _userWalletService;
    @Inject IOrderAppLogic _orderLogic;
    /**
     * Remote client through which purchase point rewards are requested.
     */
    @Inject ZerocCenterRPCClient _centerClient;

    /**
     * 支付回调地址(购买)
     */
    @Path("/buygoods")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response pay_callback(@Context HttpRequest request, String content ) {

        // The reply defaults to a SUCCESS XML body; each branch below either returns early or
        // overwrites it before the final return.
        logger.info("jsapi_notify_order_info:{}",content);
        String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            // A malformed XML body throws here and ends in the catch, so the reply becomes FAIL
            // with the exception message.
            Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);
            //1、校验签名
            String sign = wechatOrder.getSign();
            String outTrade = wechatOrder.getOutTradeNo();
            String weixinId = wechatOrder.getAppId();
            IWechatPay weixinPay =  _wechatPayService.getWechatPay(weixinId);
            //2、获取微信用户
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            // The signature is recomputed from the parsed order by the app's signer and compared
            // exactly with the received sign; a mismatch replies FAIL before any user or order is
            // read.
            String valid_sign = weixinPay.getWeixinSignature(wechatOrder);
            GlobalServiceImpl.MsgLogger.info("微信pay----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",
                    weixinId,outTrade,sign,valid_sign,content);
            if(!sign.equals(valid_sign)){
                result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                return Response.ok(result).build();
            }

            // The user lookup is scoped by app id, open id and the org id and org type of the
            // WeChat account found for that app id.
            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, wechatOrder.getOpenId(), weixinAccount.getOrgId(), weixinAccount.getOrgType());
            if(weixinUser == null){
                result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
                // When the user is missing, the FAIL text only goes to the error log; the response
                // body is empty.
                return Response.ok("").build();
            }

            //3、获取订单
            OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByOutTrade(weixinUser.getCorpId(), outTrade);
            // The out trade number is resolved within the user's corp id.
            if(eshopOrder == null){
                //未取到--->异常初单
                GlobalServiceImpl.ErrorLogger.info("不存在该订单----->outTrade={}",outTrade);
                result = XmlStream.toXML(new XmlResult("FAIL", "不存在该订单"));
                GlobalServiceImpl.ErrorLogger.error(result);
                return Response.ok(result).build();
            }

            GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",
                    eshopOrder.getCode(),weixinId,outTrade,sign,valid_sign,content);
            // A repeated notification for an order already PAY_SUCCESS gets SUCCESS without
            // updating the order, rerunning follow-up logic or requesting points again.
            if(Integer.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()).equals(eshopOrder.getPayStatus())){
                //订单已支付,重复通知直接返回
                return Response.ok(result).build();
            }
            // Both return_code and result_code must be SUCCESS; any other combination marks the
            // order PAY_FAIL instead.
            if("SUCCESS".equals(wechatOrder.getReturnCode()) && "SUCCESS".equals(wechatOrder.getResultCode())){
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                // The fee reported by WeChat becomes the actual payment, e.g. a total fee of 2590
                // is stored as 2590L.
                eshopOrder.setActualPayment(wechatOrder.getTotalFee().intValue() * 1L);
                // The paid status is persisted before the follow-up logic and the points request
                // run.
                _eshopOrderService.update(eshopOrder);

                //获取维保服务
                _orderLogic.buyCallBack4Ok(eshopOrder,weixinUser);

                //积分送积分--->单订单积分生成
                int points = PointsRewardConst.PONTS_REWARD_BUY_GOODS * (int)(eshopOrder.getPayment()/100);
                //异步送积分
                _centerClient.getRPC().userPointsEventAsync(weixinUser.getId(), UserTypeEnum.getUserType(weixinUser), "BuyGoods", points);
                // The points were computed from getPayment(), not the actual payment just stored,
                // and the division by 100 drops the remainder: a payment of 2590 gives 25,
                // multiplied by PONTS_REWARD_BUY_GOODS.
                logger.info("{}购买送积分:{}",weixinUser.getUserName(),points);
            }else{
                // A failed payment still gets a pay time, the moment the failure notice was
                // handled.
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                _eshopOrderService.update(eshopOrder);
            }

        } catch (Exception e) {

            // Any exception after the default was set, from parsing through service calls, is
            // logged with its stack and replaced by a FAIL body carrying its message.
            logger.error(e.getMessage(),e);
            result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }

        // Reached after a successful or failed payment update, or after the catch; the body is
        // SUCCESS or the catch's FAIL.
        Response.ResponseBuilder response = Response.ok(result);

        return response.build();
    }

    @Path("/recharge")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response recharge_callback(@Context HttpRequest request, String content ) {

        // Same default-SUCCESS pattern as the purchase callback.
        String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);
            //1、校验签名
            String sign = wechatOrder.getSign();
            String outTrade = wechatOrder.getOutTradeNo();
            // Here the out trade number must be numeric because it is the recharge order id; a
            // non-numeric value throws NumberFormatException into the catch, giving FAIL.
            Long outTradeId = Long.parseLong(outTrade);
            String weixinId = wechatOrder.getAppId();
            IWechatPay weixinPay =  _wechatPayService.getWechatPay(weixinId);
            //2、获取微信用户
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            String valid_sign = weixinPay.getWeixinSignature(wechatOrder);
            GlobalServiceImpl.MsgLogger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",
                    weixinId,outTradeId,sign,valid_sign,content);
            if(!sign.equals(valid_sign)){
                result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                return Response.ok(result).build();
            }


            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, wechatOrder.getOpenId(), weixinAccount.getOrgId(), weixinAccount.getOrgType());
            if(weixinUser == null){
                result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
                return Response.ok("").build();
            }

            // The recharge log is matched by user id, the wechatUser4Org user type, the numeric
            // order id and the wehatPay order type.
            UserRechargeLogEntity rechargeLogEntity =
                    _userWalletService.getRechargeLogByOrder(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), outTradeId, OrderTypeEnum.wehatPay.getIndex());
            if(rechargeLogEntity == null){
                //未取到--->异常初单
                GlobalServiceImpl.ErrorLogger.info("不存在充值记录----->outTrade={}",outTradeId);
                result = XmlStream.toXML(new XmlResult("FAIL", "不存在充值记录"));
                GlobalServiceImpl.ErrorLogger.error(result);
                // A missing recharge log replies with an empty body; the FAIL text goes only to
                // the error logger.
                return Response.ok("").build();
            }

            GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",
                    rechargeLogEntity.getOrderId(),weixinId,outTradeId,sign,valid_sign,content);
            // Result 1 is the value written below once a recharge is credited, so a repeated
            // notification replies SUCCESS without crediting the wallet a second time.
            if(Integer.valueOf(1).equals(rechargeLogEntity.getResult())) {
                //充值已处理,重复通知直接返回
                return Response.ok(result).build();
            }
            // Unlike the purchase flow, a failed payment leaves the recharge log unchanged and
            // replies FAIL.
            if(!"SUCCESS".equals(wechatOrder.getReturnCode()) || !"SUCCESS".equals(wechatOrder.getResultCode())) {
                result = XmlStream.toXML(new XmlResult("FAIL", "实付失败"));
                return Response.ok(result).build();
            }

            // The log is marked done and saved before the wallet changes; the wallet is credited
            // from the log's cost and gift money, not from the notified total fee.
            rechargeLogEntity.setPayment(wechatOrder.getTotalFee().intValue() * 1L);
            rechargeLogEntity.setResult(1);
            _userWalletService.updateRechargeLog(rechargeLogEntity);

            //修改用户资金信息
            synchronized (UserWalletInfoEntity.class) {
                // Balance read, add and write happen inside a lock on the UserWalletInfoEntity
                // class, so within one JVM two recharge callbacks cannot interleave between
                // reading and updating a wallet.
                UserWalletInfoEntity userWalletInfo = _userWalletService.getUserWallet(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
                if (userWalletInfo == null) {
                    // A user without a wallet gets one created, then it is credited like an
                    // existing one.
                    userWalletInfo = _userWalletService.createUserWallet(weixinUser);
                }
                // Amounts add to the current balances, e.g. cost money 1000 plus a recharge of 500
                // becomes 1500; gift money is added the same way.
                userWalletInfo.setCostMoney(userWalletInfo.getCostMoney() + rechargeLogEntity.getCostMoney());
                userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney() + rechargeLogEntity.getGiftMoney());
                _userWalletService.update(userWalletInfo);

                //产生钱包记录
                WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
                // The wallet log repeats the credited amounts, tagged with the recharge do type,
                // WeChat pay type and the recharge log's order id and order type.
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
        } catch (Exception e) {

            // As in the purchase flow, any exception becomes a FAIL body with its message.
            logger.error(e.getMessage(),e);
            result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }

        // Reached after a credited recharge or after the catch.
        Response.ResponseBuilder response = Response.ok(result);

        return response.build();
    }

}
