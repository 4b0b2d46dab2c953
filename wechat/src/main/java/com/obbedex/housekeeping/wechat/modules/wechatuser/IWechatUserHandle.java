package com.obbedex.housekeeping.wechat.modules.wechatuser;

/**
 * 微信用户管理Inf
 */
public interface IWechatUserHandle {

}
