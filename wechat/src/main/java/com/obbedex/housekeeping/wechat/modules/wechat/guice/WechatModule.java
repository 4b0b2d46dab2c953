/*
 * Configures Guice for the WeChat server. It eagerly creates the bean factory and the server,
 * installs two shared service modules, and binds every concrete WeixinMessageHandler found in the
 * handler package so it can be resolved by class. Startup is deferred: static injection of
 * StageInit registers a Runnable on the init-stage registry, and that Runnable starts the server
 * and then initialises the WeChat service.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.guice;

import com.foxinmy.weixin4j.handler.WeixinMessageHandler;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.utils.PackageUtil;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.wechat.modules.wechat.WechatServer;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import java.lang.reflect.Modifier;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatModule extends AbstractModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(WechatModule.class);

    @Override
    protected void configure() {
        bind(GuiceBeanFactory.class).asEagerSingleton();
        bind(WechatServer.class).asEagerSingleton();
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);
        String pack = "com.obbedex.housekeeping.wechat.modules.wechat.handler";
        // Scans the handler package while configure runs. Dropping a handler class into this
        // package is enough to have it bound; classes outside the package are not picked up.
        Set<Class<?>> classSet = PackageUtil.getPackageClasses(pack, null);
        for (Class<?> cls : classSet) {
            // Abstract classes and interfaces are skipped because Guice cannot construct them.
            if (Modifier.isAbstract(cls.getModifiers()) || cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
                continue;
            }
            if (WeixinMessageHandler.class.isAssignableFrom(cls)) {
                bind(cls);
            }
        }
        // Once the injector is built, static injection calls applyZerocInitHandler with the
        // registry, the server and the service.
        requestStaticInjection(StageInit.class);
    }



    public static final class StageInit {
        private StageInit() {
        }

        @Inject
        public static void applyZerocInitHandler(@InitStage IStageActionRegistry startupRegistry, final WechatServer server, final IWechatService wechatLogic) {
            // The action only runs when the init-stage registry executes its actions, not during
            // module configuration.
            startupRegistry.addAction(new Runnable() {
                @Override
                public void run() {
                    // The server starts before the service is initialised. If either step throws,
                    // the error is logged and the process exits with status -1, so nothing after
                    // the failing step runs.
                    try {
                        server.start();
                        wechatLogic.init();
                    } catch (Exception e) {
                        // 启动失败则系统无法运行，直接退出
                        LOGGER.error("WechatServer Starting error", e);
                        LOGGER.error("system stopping!!!!");
                        System.exit(-1);
                    }
                }
            });
        }
    }
}
