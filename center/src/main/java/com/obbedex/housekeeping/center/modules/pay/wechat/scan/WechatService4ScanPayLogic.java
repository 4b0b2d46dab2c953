package com.obbedex.housekeeping.center.modules.pay.wechat.scan;

/**
 * 微信扫一扫支付
 */
public class WechatService4ScanPayLogic {
}
