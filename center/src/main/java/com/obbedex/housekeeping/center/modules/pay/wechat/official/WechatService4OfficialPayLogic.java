package com.obbedex.housekeeping.center.modules.pay.wechat.official;

/**
 * 微信公众号支付
 */
public class WechatService4OfficialPayLogic {
}
