/*
 * Declares the WeChat shop operations that controllers call: computing and booking electrical
 * orders, starting payments for orders, recharges and booking-time changes, WeChat refunds, bound
 * phone users, and order lookups. Most methods take the caller's OrgUser4WechatEntity. The
 * computing, booking and payment methods also take a MsgResponse, while refund4Wechat returns one
 * instead. Every method that books, computes, pays or refunds declares throws Exception, so
 * callers must catch it.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic;

import com.obbedex.data.cmbpay.rsp.CmbPay4RespData;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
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

    void init();

    /**
     * Returns the same entity type as bookOrder and receives a PayOrderRespVO alongside msg.
     */
    OrgElectricalOrderEntity computeBookMoney(
            OrgUser4WechatEntity orgUser ,
            UserAddressEntity place ,
            WechatBookOrderVO bookOrderVO,
            PayOrderRespVO respVO,
            MsgResponse msg
    ) throws Exception;

    /**
     * 系统自动辨别房屋清洁的订单属性，或者厂家订单
     * @param orgUser
     * @param corpInfo
     * @param bookOrderVO
     * @param payType 支付方式枚举
     * @param address
     * @param msg
     * @return
     * @throws Exception
     */
    OrgElectricalOrderEntity bookOrder(
            final OrgUser4WechatEntity orgUser ,
            final CorpInfoEntity corpInfo,
            final WechatBookOrderVO bookOrderVO,
            final PayTypeEnum payType,
            final String discountSource,
            UserAddressEntity address,
            final MsgResponse msg
    ) throws Exception;

    /**
     * pay takes tradeType before openId and ipAddress, while payRecharge and pay4ModifyBookTime
     * take an app id first and tradeType after ipAddress; all of these are plain Strings, so
     * swapped arguments still compile.
     */
    WXPaySignInfo pay(
            OrgElectricalOrderEntity order,
            String tradeType,
            String openId,
            String ipAddress,
            String discountSource,
            OrgUser4WechatEntity orgUser,
            MsgResponse msg
    ) throws Exception;

    /**
     * The only payment method that returns CmbPay4RespData instead of WXPaySignInfo; the account
     * number and account name come first.
     */
    CmbPay4RespData payByCmbCard(String accNo, String accNam, OrgElectricalOrderEntity order,
                                 String discountSource, OrgUser4WechatEntity orgUser, MsgResponse msg) throws Exception;

    WXPaySignInfo payRecharge(
            UserRechargeLogEntity rechargeLog,
            String nfAppId ,
            String openId,
            String ipAddress,
            String tradeType,
            OrgUser4WechatEntity orgUser,
            String discountSource,
            MsgResponse msg
    ) throws Exception;

    /**
     * Payment is keyed on an OrderValueAddedLogEntity instead of an order entity.
     */
    WXPaySignInfo pay4ModifyBookTime(OrderValueAddedLogEntity valueAddedLog, String appId, String openId, String ipAddress, String tradeType, OrgUser4WechatEntity orgUser, String discountSource, MsgResponse msg) throws Exception;

    /**
     * Unlike the payment methods, it takes no MsgResponse and returns one as its result.
     */
    MsgResponse refund4Wechat(OrgUser4WechatEntity orgUser , OrgElectricalOrderEntity order) throws Exception;


    /**
     * 得到用户所有绑定的tel客户
     * @param orgUser
     * @return
     */
    List<OrgUser4TelEntity> getBindUser( OrgUser4WechatEntity orgUser);

    /**
     * The boxed parameters admit null, but the count is returned as a primitive long.
     */
    long getOrderCount4DayTime(Long orgId, Long userId, Integer userType, Integer serviceType, Long bookDate, Integer orderStatus, Integer status);

    /**
     * The filters match getOrderCount4DayTime apart from a fromTime and toTime pair, and the
     * result is HouseServiceOrderEntity rather than the OrgElectricalOrderEntity that booking
     * returns.
     */
    List<HouseServiceOrderEntity> getOrderList(Long orgId, Long userId, Integer userType, Integer serviceType,
                                               Long fromTime, Long toTime);

}
