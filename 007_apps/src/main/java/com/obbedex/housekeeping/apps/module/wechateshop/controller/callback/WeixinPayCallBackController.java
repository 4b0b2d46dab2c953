/*
 * Receives WeChat Pay payment notifications for e-shop goods purchases and for wallet recharges,
 * and answers with the XML acknowledgement WeChat expects. Both handlers take the same path: parse
 * the XML body into an Order, check its signature with the IWechatPay of that appId, resolve the
 * paying user by appId and openId, load the local record by out-trade number, stop early if it is
 * already paid, then save the outcome. Goods payments also run order follow-up logic and award
 * points over RPC. Recharges credit the user's wallet under a class-level lock and write a wallet
 * movement log.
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
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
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
import javax.ws.rs.core.Response.ResponseBuilder;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each endpoint answers with HTTP 200. The XML body carries SUCCESS or FAIL, except on the paths
 * that return an empty body.
 */
@NettyController
@Path("/wechateshop/pay/calllback")
@Produces(MediaType.APPLICATION_JSON)
public class WeixinPayCallBackController {
    protected static final Logger logger= LoggerFactory.getLogger(WeixinPayCallBackController.class);
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;
    @Inject
    WechatProxyService  _wechatProxyService;
    @Inject
    WechatPayService _wechatPayService;
    @Inject
    IOrgUser4WeixinService _orgWeixinUserService;
    @Inject
    protected IWechatService _wechatLogic;
    @Inject
    IOrgElectricalOrderService _eshopOrderService;
    @Inject
    IUserWalletService  _userWalletService;
    @Inject
    IOrderAppLogic _orderLogic;
    /**
     * Used only to send the purchase points event.
     */
    @Inject
    ZerocCenterRPCClient _centerClient;

    @Path("/buygoods")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response pay_callback(@Context HttpRequest request, String content) {
        logger.info("jsapi_notify_order_info:{}",content);
        // The default reply is SUCCESS. It is replaced on failure paths, and it is sent unchanged
        // for an order that is already paid, so repeat notifications are acknowledged.
        String result  =   XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            // A malformed body throws here and falls to the catch, which replies FAIL with the
            // exception message.
            Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);
            String sign = wechatOrder.getSign();
            String outTrade = wechatOrder.getOutTradeNo();
            String weixinId = wechatOrder.getAppId();
            // Pay config and account are both selected by the appId in the notification, so one
            // endpoint serves several WeChat accounts.
            IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            // The signature is recomputed locally from the parsed fields and then compared with
            // the sign WeChat sent.
            String valid_sign = weixinPay.getWeixinSignature(wechatOrder);
            com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl.MsgLogger.info("微信pay----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTrade,sign,valid_sign,content);
            // If the body has no sign, this throws and the catch replies FAIL.
            if(!sign.equals(valid_sign)){
                result  =   XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                 return Response.ok(result).build();
            }

            // The user lookup is scoped by appId, openId and the account's org id and type. A null
            // weixinAccount makes this line throw.
            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId,wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());

            // An unknown user gets an empty 200 body. The FAIL XML built here is only written to
            // the log.
            if(weixinUser == null){
                result  =   XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
               return Response.ok("").build();
            }

            // The order is found by the paying user's corp plus out_trade_no.
            OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByOutTrade(weixinUser.getCorpId(),outTrade);
            if(eshopOrder == null){
                GlobalServiceImpl.ErrorLogger.info("不存在该订单----->outTrade={}",outTrade);
                result =   XmlStream.toXML(new XmlResult("FAIL", "不存在该订单"));
                GlobalServiceImpl.ErrorLogger.error(result);
                return Response.ok(result).build();
            }
            com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",eshopOrder.getCode(),weixinId,outTrade,sign,valid_sign,content);
            // Acts as an idempotency check: an order already at PAY_SUCCESS is acknowledged
            // without being updated, rewarded or followed up again.
            if(Integer.valueOf(OrderPayStatusEnum.PAY_SUCCESS.getIndex()).equals(eshopOrder.getPayStatus())){
                return Response.ok(result).build();
            }
            //判断是否交易成功
            if("SUCCESS".equals(wechatOrder.getReturnCode()) && "SUCCESS".equals(wechatOrder.getResultCode())){
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                // total_fee is in fen. Multiplying by 1L makes the product a long.
                eshopOrder.setActualPayment(wechatOrder.getTotalFee()*1L);//设置实付
                // The raw notification is kept on the order, trimmed to 510 characters.
                eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(content,510));
                // The order is saved as paid before the follow-up logic and the points award run.
                _eshopOrderService.update(eshopOrder);
                _orderLogic.buyCallBack4Ok(eshopOrder, weixinUser);
                //增加积分
                int points = PointsRewardConst.PONTS_REWARD_BUY_GOODS.intValue()*(int)(eshopOrder.getActualPayment()/100);
                // Points equal the reward constant times whole yuan paid, because integer division
                // by 100 drops the fen. For example, 2599 fen gives 25 times the constant. The
                // event is sent asynchronously under the name BuyGoods.
                _centerClient.getRPC().userPointsEventAsync(weixinUser.getId(),UserTypeEnum.getUserType(weixinUser),"BuyGoods",points);
                logger.info("{}购买送积分:{}",weixinUser.getUserName(),points);
            }else{
                // A non-success notification marks the order PAY_FAIL, but the reply stays SUCCESS
                // to acknowledge receipt.
                eshopOrder.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
                eshopOrder.setPayTime(System.currentTimeMillis());
                eshopOrder.setOutOrderInfo(HomeKeepingUtils.trimString(content,510));
                _eshopOrderService.update(eshopOrder);
            }
        }catch (Exception e){
            // Any exception, including a failed parse, lookup or update, is logged and turned into
            // a FAIL reply carrying its message.
            logger.error(e.getMessage(),e);
            result  =   XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }
        ResponseBuilder responseBuilder = Response.ok(result);
        return responseBuilder.build();
    }

    /**
     * 微信充值回传
     * @param request
     * @return
     */
    @Path("/recharge")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response recharge_callback(@Context HttpRequest request, String content) {
        // The default reply is SUCCESS. It is also the reply sent when the recharge was already
        // credited.
        String result  =   XmlStream.toXML(new XmlResult("SUCCESS", ""));
        try {
            Order wechatOrder = ListsuffixResultDeserializer.deserialize(content, Order.class);
            String sign = wechatOrder.getSign();
            String outTrade = wechatOrder.getOutTradeNo();
            // out_trade_no must be numeric here because it is the recharge order id. A non-numeric
            // value throws NumberFormatException and the catch replies FAIL.
            Long outTradeId = Long.parseLong(outTrade);
            String weixinId = wechatOrder.getAppId();
            IWechatPay weixinPay = _wechatPayService.getWechatPay(weixinId);
            WeixinAccountEntity weixinAccount = _wechatLogic.getWeixinAccount(weixinId);
            String valid_sign = weixinPay.getWeixinSignature(wechatOrder);

            com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl.MsgLogger.info("微信充值----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",weixinId,outTradeId,sign,valid_sign,content);
            if(!sign.equals(valid_sign)){
                result  =   XmlStream.toXML(new XmlResult("FAIL", "签名错误"));
                return Response.ok(result).build();
            }
            OrgUser4WechatEntity weixinUser = _orgWeixinUserService.getOrgUser(weixinId,wechatOrder.getOpenId(),weixinAccount.getOrgId(),weixinAccount.getOrgType());
            if(weixinUser == null){
                result  =   XmlStream.toXML(new XmlResult("FAIL", "用户不存在"));
                logger.error(result);
                return Response.ok("").build();
            }
            // The recharge log is matched by user id, the wechatUser4Org user type, the order id
            // and the WeChat pay order type.
            UserRechargeLogEntity rechargeLogEntity  = _userWalletService.getRechargeLogByOrder(weixinUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(),outTradeId,OrderTypeEnum.wehatPay.getIndex());
            // A missing recharge log gets an empty 200 body. The FAIL XML is only logged.
            if(rechargeLogEntity == null){
                GlobalServiceImpl.ErrorLogger.info("不存在充值记录----->outTrade={}",outTradeId);
                result =   XmlStream.toXML(new XmlResult("FAIL", "不存在充值记录"));
                GlobalServiceImpl.ErrorLogger.error(result);
                return Response.ok("").build();
            }
            com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl.MsgLogger.info("order pay code:{}----->weixinId={},outTrade={} sign={},vaild_sign={} content:{}",rechargeLogEntity.getOrderId(),weixinId,outTradeId,sign,valid_sign,content);
            // A result of 1 means the recharge was already credited. Returning here keeps a
            // repeated notification from crediting the wallet twice.
            if(Integer.valueOf(1).equals(rechargeLogEntity.getResult())){
                return Response.ok(result).build();
            }
            //判断是否交易成功
            if(!"SUCCESS".equals(wechatOrder.getReturnCode()) || !"SUCCESS".equals(wechatOrder.getResultCode())){
                result =   XmlStream.toXML(new XmlResult("FAIL", "实付失败"));
                return Response.ok(result).build();
            }
            //设置为充值成功
            rechargeLogEntity.setPayment(wechatOrder.getTotalFee()*1L);
            // The log is marked credited and saved before the wallet changes, so a later
            // notification for this order stops at the result check above.
            rechargeLogEntity.setResult(1);// 设置为已充值
            _userWalletService.updateRechargeLog(rechargeLogEntity);
            //更新钱包金额
            synchronized (UserWalletInfoEntity.class){
                // Locking on UserWalletInfoEntity.class serializes every wallet's
                // read-modify-write within this JVM. A user's wallet is created on the first
                // recharge if none exists.
                UserWalletInfoEntity userWalletInfo = _userWalletService.getUserWallet(weixinUser.getId(),UserTypeEnum.wechatUser4Org.getIndex());
                if (userWalletInfo == null) {
                    userWalletInfo = _userWalletService.createUserWallet(weixinUser);
                }
                // Balances grow by the amounts stored on the recharge log. For example, costMoney
                // 100 and giftMoney 20 add 100 and 20 to the wallet, whatever total_fee was.
                userWalletInfo.setCostMoney(userWalletInfo.getCostMoney() + rechargeLogEntity.getCostMoney());//充值付现金额
                userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney() + rechargeLogEntity.getGiftMoney());//赠送金额
                _userWalletService.update(userWalletInfo);
                 //增加钱包动账记录

                WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
                // The movement log records the user, the org, the recharge order, the WeChat pay
                // type and the recharge do-type, with the same cost and gift amounts added to the
                // wallet.
                walletLog.setCorpId(weixinUser.getCorpId());
                walletLog.setUserId(weixinUser.getId());
                walletLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
                walletLog.setUserName(weixinUser.getUserName());
                walletLog.setOrgId(weixinUser.getOrgId());
                walletLog.setOrgType(weixinUser.getOrgType());

                walletLog.setCostMoney(rechargeLogEntity.getCostMoney());//充值付现金额
                walletLog.setGiftMoney(rechargeLogEntity.getGiftMoney());//赠送金额

                walletLog.setOrderId(rechargeLogEntity.getOrderId());//订单Id
                walletLog.setOrderType(rechargeLogEntity.getOrderType());//订单类型
                walletLog.setPayType( PayTypeEnum.PAY_WEIXIN.getIndex());//微信钱包
                walletLog.setCreateTime(System.currentTimeMillis());
                walletLog.setDoType(UserWealthDoTypeEnum.recharge.getIndex());//充值

                // Written inside the lock, so the log entry follows its wallet update in the same
                // order as other recharges.
                _userWalletService.addWalletLog(walletLog);
            }
            }catch (Exception e){
            // Any exception is logged and turned into a FAIL reply. Steps already saved before the
            // failure stay saved.
            logger.error(e.getMessage(),e);
            result  =   XmlStream.toXML(new XmlResult("FAIL", e.getMessage()));
        }
        // Reached on success and from the catch. Either way the reply is wrapped in a 200
        // response.
        ResponseBuilder responseBuilder = Response.ok(result);
        return responseBuilder.build();
    }
}
