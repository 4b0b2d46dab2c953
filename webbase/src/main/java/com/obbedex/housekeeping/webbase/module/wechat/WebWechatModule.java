/*
 * Guice module that wires the web-side WeChat logic and makes its startup initialisation
 * mandatory. configure binds IWechat4WebLogic as an eager singleton, installs a ServiceModule that
 * registers the WeChat logic implementations, and requests static injection for StageInit. That
 * injection adds a task to the init-stage registry. When the registry runs the task, it calls init
 * on the WeChat logic and ends the process if init throws.
 */
package com.obbedex.housekeeping.webbase.module.wechat;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatNotifyMsgLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatTipTmplMsgLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinMenuLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.WeixinMenuLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WechatNotifyMsgLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WechatTipTmplMsgLinkDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WeixinAccountLogicImpl;
import com.obbedex.housekeeping.webbase.module.wechat.logic.impl.WeixinAuthLinkDBLogicImpl;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.ServiceModule;
import com.obbedex.mycommon.service.annotation.InitStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebWechatModule extends AbstractModule {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebWechatModule.class);

    /**
     * Shared static ServiceModule that pairs each WeChat logic interface with its implementation
     * through bindService.
     */
    private static final Module BASIC_MODULE_WECHAT = new ServiceModule() {
        @Override
        protected void configure() {
            //微信关联关系
            this.bindService(IWeixinMenuLogic.class, WeixinMenuLogicImpl.class);
            this.bindService(IWeixinAccountLogic.class, WeixinAccountLogicImpl.class);
            this.bindService(IWechatNotifyMsgLogic.class, WechatNotifyMsgLogicImpl.class);
            this.bindService(IWeixinAuthLinkDBLogic.class, WeixinAuthLinkDBLogicImpl.class);
            this.bindService(IWechat4WebLogic.class, Wechat4WebLogicImpl.class);
            this.bindService(IWechatTipTmplMsgLinkDBLogic.class, WechatTipTmplMsgLinkDBLogicImpl.class);
        }
    };

    @Override
    protected void configure() {
        // As an eager singleton, Wechat4WebLogicImpl is built by Guice when the injector is
        // created rather than on first use.
        bind(IWechat4WebLogic.class).to(Wechat4WebLogicImpl.class).asEagerSingleton();
        install(BASIC_MODULE_WECHAT);
        // Guice calls StageInit's static @Inject method while building the injector, and that call
        // is what registers the startup task below.
        requestStaticInjection(StageInit.class);
    }

    /**
     * 启动阶段初始化微信模块，失败时退出进程
     */
    public final static class StageInit {
        /**
         * Holder for a static injection hook only, so it is never instantiated.
         */
        private StageInit() { }

        /**
         * Guice supplies the init-stage registry and the WeChat logic. This method only registers
         * the action, so init runs later, when the registry executes its actions.
         */
        @Inject
        public static void applyZerocInitHandler(@InitStage IStageActionRegistry startupRegistry,
                                                 final IWechat4WebLogic wechatLogic) {
            startupRegistry.addAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOGGER.info("微信模块初始化");
                        wechatLogic.init();
                    } catch (Exception e) {
                        LOGGER.error("IWechat4WebLogic Starting error", e);
                        LOGGER.error("system stopping!!!!");
                        // Any exception from init is fatal: after logging, the JVM exits with
                        // status -1, so the service never keeps running with WeChat uninitialised.
                        System.exit(-1);
                    }
                }
            });
        }

    }
}
