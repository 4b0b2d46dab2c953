package com.obbedex.housekeeping.commonservice.module.pay;

/**
 * 实现微信业务的基础逻辑
 */
public interface IWechatPayLogic {

}
