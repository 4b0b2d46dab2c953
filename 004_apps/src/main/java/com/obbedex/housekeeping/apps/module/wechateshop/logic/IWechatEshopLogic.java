/*
 * Declares the WeChat shop operations: booking an electrical order, paying for it by WeChat Pay or
 * CMB card, paying for recharges and rebooking, refunding, and querying bound users and service
 * orders. bookOrder returns the order type that pay, payByCmbCard and refund4Wechat take, so a
 * booking comes before its payment or refund. The booking and payment methods receive a
 * MsgResponse besides returning a result, and declare throws Exception.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic;

import com.obbedex.data.cmbpay.rsp.CmbPay4RespData;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;

import java.util.List;

public interface IWechatEshopLogic {
    /**
     * Takes no arguments, returns nothing and, unlike the booking and payment methods, declares no
     * checked exception.
     */
    void init();

    /**
     * Takes the corp, pay type, netKeyInfo string and address along with the WeChat user, and
     * returns an order entity of the type the pay methods accept.
     */
    OrgElectricalOrderEntity bookOrder(
            OrgUser4WechatEntity orgUser, CorpInfoEntity corpInfo,
            WechatBookOrderVO bookOrderVO, PayTypeEnum payType, String netKeyInfo,
            UserAddressEntity addr, MsgResponse msg) throws Exception;

    /**
     * Returns WXPaySignInfo, the same result type as payRecharge and pay4ModifyBookTime;
     * tradeType, deviceType and openId are plain strings with no enum constraining them.
     */
    WXPaySignInfo pay(
            OrgElectricalOrderEntity order, String clientIp,
            String tradeType, String deviceType, String openId,
            OrgUser4WechatEntity orgUser,
            MsgResponse msg) throws Exception;

    /**
     * 招行卡支付
     * @param cardNo
     * @param cardName
     * @param order
     * @param remarks
     * @param orgUser
     * @param msg
     * @return
     */
    CmbPay4RespData payByCmbCard(String cardNo, String cardName, OrgElectricalOrderEntity order,
            String remarks, OrgUser4WechatEntity orgUser,
            MsgResponse msg) throws Exception;

    /**
     * 充值微信支付下单
     * @param rechargeLog
     * @param clientIp
     * @param tradeType
     * @param deviceType
     * @param openId
     * @param orgUser
     * @param remarks
     * @param msg
     * @return
     */
    WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLog, String clientIp,
                                   String tradeType, String deviceType, String openId,
                                   OrgUser4WechatEntity orgUser, String remarks,
                                   MsgResponse msg) throws Exception;

    /**
     * 支付 付款修改预约时间
     * @param valueAddedLog
     * @param clientIp
     * @param tradeType
     * @param deviceType
     * @param openId
     * @param orgUser
     * @param remarks
     * @param msg
     * @return
     */
    WXPaySignInfo pay4ModifyBookTime(OrderValueAddedLogEntity valueAddedLog,
                                     String clientIp,
                           String tradeType, String deviceType, String openId,
                           OrgUser4WechatEntity orgUser, String remarks, MsgResponse msg) throws Exception;

    /**
     * 退款
     * @param orgUser
     * @param order
     * @return
     */
    MsgResponse refund4Wechat(OrgUser4WechatEntity orgUser, OrgElectricalOrderEntity order) throws Exception;

    List<OrgUser4TelEntity> getBindUser(OrgUser4WechatEntity orgUser);

    /**
     * Boxed parameters let callers pass null for any filter, while the result is a primitive long
     * count; days and hours are given as separate start and end bounds.
     */
    long getOrderCount4DayTime(Long corpId, Long shopId, Integer startDay, Integer endDay, Long employeeId, Integer startHour, Integer endHour);

    /**
     * Uses the same corp, shop, day-range and employee filters as getOrderCount4DayTime, but takes
     * a userId in place of the hour bounds and returns the orders rather than a count.
     */
    List<HouseServiceOrderEntity> getOrderList(Long corpId, Long shopId, Integer startDay, Integer endDay, Long employeeId, Long userId);
}
