package com.obbedex.housekeeping.center.modules.pay.wechat;

/**
 * 微信支付接口
 */
public interface IWechatServicePayLogic {
}
