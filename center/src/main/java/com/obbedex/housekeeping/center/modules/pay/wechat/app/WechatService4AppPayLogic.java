package com.obbedex.housekeeping.center.modules.pay.wechat.app;

/**
 * 微信App支付
 */
public class WechatService4AppPayLogic {
}
