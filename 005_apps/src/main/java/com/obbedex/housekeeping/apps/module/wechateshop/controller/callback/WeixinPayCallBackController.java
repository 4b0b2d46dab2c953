/*
 * Handles WeChat Pay payment notifications for two cases, a goods purchase and a wallet recharge.
 * Both endpoints parse the raw XML body into an Order and use its appId to pick the pay client and
 * the WeChat account. They recompute the signature with that client and compare it with the one
 * sent, then find the org's WeChat user by openId within the account's org. The purchase path
 * hands the matched order to the order logic. The recharge path checks the result and amount,
 * then, under a class-wide lock, marks the recharge log paid, credits the wallet (creating it if
 * absent) and writes a wallet log. Replies are XML SUCCESS or FAIL results, except where a user or
 * recharge record is missing, which gets an empty body.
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
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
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

/**
 * Both endpoints below are relative to this path, so the notify URLs end in /buygoods and
 * /recharge under it.
 */
@NettyController
@Path("/wechateshop/pay/calllback")
@Produces(MediaType.APPLICATION_JSON)
public class WeixinPayCallBackController {

    protected static final Logger logger = LoggerFactory.getLogger(WeixinPayCallBackController.class);

    @Inject
    @Named(value = "APP.GLOBAL.CONF")
    ImmutableMap<String,String> _conf;

    @Inject
    WechatProxyService _wechatProxyService;
    /**
     * Maps an appId to the pay client whose signature routine is used to check each notification.
     */
    @Inject
    WechatPayService _wechatPayService;
    @Inject
    IOrgUser4WeixinService _orgWeixinUserService;
    /**
     * Supplies the WeChat account whose org id and org type scope the user lookup.
     */
    @Inject
    protected IWechatService _wechatLogic;
    @Inject
    IOrgElectricalOrderService _eshopOrderService;
    /**
     * Holds recharge logs, wallets and wallet change logs, all keyed by user id and user type.
     */
    @Inject
    IUserWalletService _userWalletService;
    @Inject
    IOrderLogic _orderLogic;

    /**
     * 购买商品回调
     * @param request
     * @param content
     * @return
     */
    @Path("/buygoods")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response pay_callback(@Context HttpRequest request,String content){


        // The reply starts as SUCCESS; only the failure branches and the catch replace it.
        String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            // A malformed body throws here and is answered by the catch as FAIL carrying the
            // exception message.
            Order order = ListsuffixResultDeserializer.deserialize(content, Order.class);
            String sign = order.getSign();
            String outTrade = order.getOutTradeNo();
            String weixinId = order.getAppId();
            IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            // The signature is recomputed with the client for the appId named in the notification
            // itself, then compared with the sign field.
            String valid_sign = weixinPay.getWeixinSignature(order);
            logger.info("微信pay----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTrade,sign,valid_sign,content);
            // A mismatch returns before any lookup or state change; a null sign throws and ends in
            // the catch.
            if(!sign.equals(valid_sign)){
                result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                return Response.ok(result).build();
            }

            // The user is found by appId and openId, limited to the org id and type of the WeChat
            // account.
            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, order.getOpenId(),
                    weixinAccount.getOrgId(),weixinAccount.getOrgType());
            if(weixinUser==null){
                result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
                // The FAIL text built above only reaches the log; the caller receives an empty
                // body.
                return Response.ok("").build();
            }

            // The notification's out_trade_no is used as the e-shop order code.
            OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByCode(outTrade);
            if(eshopOrder==null){
                GlobalServiceImpl.ErrorLogger.info("不存在该订单----->outTrade={}",outTrade);
                result = XmlStream.toXML(new XmlResult("FAIL", "不存在该订单"));

                GlobalServiceImpl.ErrorLogger.error(result);
                return Response.ok(result).build();
            }

            logger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",eshopOrder.getCode(),
                    weixinId,outTrade,sign,valid_sign,content);

            // Completing the purchase is delegated; any exception it throws becomes a FAIL reply
            // with its message.
            _orderLogic.buyCallBack4Ok(eshopOrder,weixinUser);

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }
        // Reached after a completed purchase or a caught exception, so it returns SUCCESS or the
        // catch's FAIL.
        Response.ResponseBuilder responseBuilder = Response.ok(result);
        return responseBuilder.build();
    }

    /**
     * 充值回调
     * @param request
     * @param content
     * @return
     */
    @Path("/recharge")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response recharge_callback(@Context HttpRequest request,String content){

        String result = XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            Order order = ListsuffixResultDeserializer.deserialize(content, Order.class);
            // Logs the whole parsed notification before any checks, including ones that later
            // fail.
            logger.info(order.toString());
            String sign = order.getSign();
            String outTrade = order.getOutTradeNo();
            String weixinId = order.getAppId();
            IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            String valid_sign = weixinPay.getWeixinSignature(order);
            logger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTrade,sign,valid_sign,content);
            if(!sign.equals(valid_sign)){
                result = XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                return Response.ok(result).build();
            }

            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId, order.getOpenId(),
                    weixinAccount.getOrgId(),weixinAccount.getOrgType());
            if(weixinUser==null){
                result = XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
                return Response.ok("").build();
            }

            // The recharge log is looked up by user id, the wechatUser4Org user type, the order
            // code and the WeChat pay order type.
            UserRechargeLogEntity rechargeLogEntity = _userWalletService.getRechargeLogByOrder(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(),
                    outTrade,OrderTypeEnum.wehatPay.getIndex());
            if(rechargeLogEntity==null){
                GlobalServiceImpl.ErrorLogger.info("不存在充值记录----->outTrade={}",outTrade);
                result = XmlStream.toXML(new XmlResult("FAIL", "不存在充值记录"));

                GlobalServiceImpl.ErrorLogger.error(result);
                // As with a missing user, the caller gets an empty body and the FAIL text goes
                // only to the error log.
                return Response.ok("").build();
            }

            logger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",rechargeLogEntity.getOrderCode(),
                    weixinId,outTrade,sign,valid_sign,content);

            // Both checks must pass: result_code equal to SUCCESS in any case, and total_fee equal
            // to the recorded cost. For a log with cost 1000, a fee of 1000 passes and 999 is
            // rejected.
            if(!"SUCCESS".equalsIgnoreCase(order.getResultCode())
                    || order.getTotalFee().longValue() != rechargeLogEntity.getCostMoney()){
                result = XmlStream.toXML(new XmlResult("FAIL", "支付结果或金额不符"));
                GlobalServiceImpl.ErrorLogger.error(result);
                return Response.ok(result).build();
            }

            // Locking on the class object runs one recharge credit at a time in this process. The
            // log is re-read inside the lock, so a repeated notification that finds result 1
            // returns SUCCESS without crediting again.
            synchronized (UserWalletInfoEntity.class){
                rechargeLogEntity = _userWalletService.getRechargeLogByOrder(weixinUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(),
                        outTrade,OrderTypeEnum.wehatPay.getIndex());
                // Comparing against Integer.valueOf(1) avoids unboxing, so a null result counts as
                // unpaid rather than throwing.
                if(Integer.valueOf(1).equals(rechargeLogEntity.getResult())){
                    return Response.ok(result).build();
                }
                // The log is marked paid, with the amount actually charged, before the wallet is
                // touched.
                rechargeLogEntity.setPayment(order.getTotalFee().longValue());
                rechargeLogEntity.setResult(1);
                _userWalletService.updateRechargeLog(rechargeLogEntity);
                UserWalletInfoEntity userWalletInfo = _userWalletService.getUserWallet(weixinUser.getId(),
                        UserTypeEnum.wechatUser4Org.getIndex());
                // A user with no wallet gets one with zero cost, gift and frozen balances; the
                // entity returned by add is the one updated below.
                if(userWalletInfo==null){
                    userWalletInfo = new UserWalletInfoEntity();
                    userWalletInfo.setUserId(weixinUser.getId());
                    userWalletInfo.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
                    userWalletInfo.setOrgId(weixinUser.getOrgId());
                    userWalletInfo.setOrgType(weixinUser.getOrgType());
                    userWalletInfo.setCostMoney(0L);
                    userWalletInfo.setGiftMoney(0L);
                    userWalletInfo.setFrozenMoney(0L);
                    userWalletInfo = _userWalletService.add(userWalletInfo);
                }
                // Both balances grow by the log's amounts. For example, a wallet at 500 cost and 0
                // gift, credited with a log of 1000 cost and 200 gift, becomes 1500 and 200. Only
                // the cost part was checked against total_fee.
                userWalletInfo.setCostMoney(userWalletInfo.getCostMoney()+rechargeLogEntity.getCostMoney());
                userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney()+rechargeLogEntity.getGiftMoney());
                _userWalletService.update(userWalletInfo);

                // Records the credit as a recharge entry, copying the amounts and the order code,
                // order type and pay type from the recharge log.
                WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
                walletLog.setUserId(weixinUser.getId());
                walletLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
                walletLog.setUserName(weixinUser.getUserName());
                walletLog.setOrgId(weixinUser.getOrgId());
                walletLog.setOrgType(weixinUser.getOrgType());
                walletLog.setCostMoney(rechargeLogEntity.getCostMoney());
                walletLog.setGiftMoney(rechargeLogEntity.getGiftMoney());
                walletLog.setOrderCode(rechargeLogEntity.getOrderCode());
                walletLog.setOrderType(rechargeLogEntity.getOrderType());
                walletLog.setPayType(rechargeLogEntity.getPayType());
                // The creation time is wall-clock milliseconds since the epoch.
                walletLog.setCreateTime(System.currentTimeMillis());
                walletLog.setDoType(UserWealthDoTypeEnum.recharge.getIndex());
                _userWalletService.addWalletLog(walletLog);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            // Any failure inside the lock lands here too, and the caller gets FAIL with the
            // exception message.
            result = XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }
        Response.ResponseBuilder responseBuilder = Response.ok(result);
        return responseBuilder.build();
    }

}
