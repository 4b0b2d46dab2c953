/*
 * A Guice singleton implementing the empty wechat pay interface, holding a shared class logger and
 * an injected WechatPayService, with no methods of its own.
 */
package com.obbedex.housekeeping.commonservice.module.pay.impl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.commonservice.module.pay.IWechatPayLogic;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现微信业务的基础逻辑
 */
@Singleton
public class WechatPayLogicImpl implements IWechatPayLogic {

    protected final static Logger logger = LoggerFactory.getLogger(WechatPayLogicImpl.class);

    /**
     * Guice sets this field after construction, so it is still null inside any constructor.
     */
    @Inject
    protected WechatPayService _wechatPayService;

}
