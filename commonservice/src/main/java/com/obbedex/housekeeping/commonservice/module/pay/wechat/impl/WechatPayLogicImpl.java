/*
 * Guice singleton implementing the WeChat pay logic interface. It receives a WechatPayService
 * through field injection and defines no methods of its own.
 */
package com.obbedex.housekeeping.commonservice.module.pay.wechat.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.commonservice.module.pay.wechat.IWechatPayLogic;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WechatPayLogicImpl implements IWechatPayLogic {
	protected final static Logger logger = LoggerFactory.getLogger(WechatPayLogicImpl.class);
	
	@Inject
	protected WechatPayService _wechatPayService;

}
