/*
 * Marker interface for WeChat pay logic; it declares no methods.
 */
package com.obbedex.housekeeping.commonservice.module.pay.wechat;

public interface IWechatPayLogic {
}
