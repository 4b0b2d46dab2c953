/*
 * Declares the WeChat e-shop operations as an interface with no implementation here: booking an
 * electronic-mall order for a logged-in WeChat user, company and address, then paying an order or
 * a recharge record through WeChat, each payment returning signing info. Booking and both payment
 * methods take a MsgResponse argument and may throw any Exception. Refunding an order instead
 * returns its MsgResponse.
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

/**
 * <strong>实现功能:</strong>
 * <p>
 * 微信电子商城Logic处理层
 * </p>
 */
public interface IWechatEshopLogic {

    /**
     * Takes no arguments and returns nothing, so any setup it does can only act on the
     * implementing object's own state or outside resources.
     */
    void init();

    /**
     * <strong>实现功能:</strong>
     * <p>
     *  预定/支付电子商城订单
     * </p>
     */
    OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity loginUserInfo, CorpInfoEntity corpInfo,
                                       WechatBookOrderVO bookOrderVO, PayTypeEnum payType,
                                       String appId, UserAddressEntity userAddressEntity, MsgResponse response) throws Exception;

    /**
     * 支付电子商城订单
     */
    WXPaySignInfo pay(OrgElectricalOrderEntity eShopOrder, String tradeType, String openId, String appId, String clientIp,
                      OrgUser4WechatEntity loginUserInfo, MsgResponse response) throws Exception;

    /**
     * 支付充值记录
     */
    WXPaySignInfo payRecharge(UserRechargeLogEntity userRechargeLog, String tradeType, String openId,
                              String appId, String clientIp, OrgUser4WechatEntity loginUserInfo, String isRecharge, MsgResponse response) throws Exception;


    /**
     * Unlike the other methods, the response is returned rather than passed in, and failures may
     * also surface as a thrown Exception.
     */
    MsgResponse refund4Wechat(OrgUser4WechatEntity wechatLoginUser, OrgElectricalOrderEntity orderEntity) throws Exception;
}
