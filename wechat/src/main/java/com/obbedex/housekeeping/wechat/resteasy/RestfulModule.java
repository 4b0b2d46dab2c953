/*
 * Guice module that starts the Netty-based JAX-RS server. It eagerly binds RestfulServer and binds
 * each controller found under the wechat modules package. Through static injection of StageInit,
 * it also adds a Runnable calling startAsync to the init-stage registry.
 */
package com.obbedex.housekeeping.wechat.resteasy;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.utils.PackageUtil;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import java.lang.reflect.Modifier;
import java.util.Set;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信服务模块
 */
@Singleton
public class RestfulModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(RestfulModule.class);

    // 初始化Module
    public RestfulModule() {
    }

    @Override
    protected void configure() {
        // 启动Server
        bind(RestfulServer.class).asEagerSingleton();

        // 扫描Netty模式的JAXRS
        Set<Class<?>> classSet = PackageUtil.getPackageClasses("com.obbedex.housekeeping.wechat.modules", null);

        for(Class<?> clazz : classSet) {
            // Interfaces count as abstract, so only concrete classes carrying both @Path and
            // @NettyController are bound.
            if((!Modifier.isAbstract(clazz.getModifiers())) && clazz.isAnnotationPresent(Path.class)
                    && clazz.isAnnotationPresent(NettyController.class)) {
                Key k = Key.get(clazz);
                // The annotated binding resolves through the class's plain binding, so any scope
                // on the class applies to both.
                bind(clazz).annotatedWith(NettyController.class).to(k);
            }
        }

        // Guice calls StageInit's static @Inject method once, while the injector is being created.
        requestStaticInjection(new Class[]{StageInit.class});
    }

    public static final class StageInit {

        private StageInit() {}

        @Inject
        public static void applyZerocInitHandler(@InitStage final IStageActionRegistry startupRegistry
                , final RestfulServer server) {

            startupRegistry.addAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 启动Jastful服务器
                        logger.info("RestfulServer starting ...");
                        server.startAsync();
                    } catch (Exception e) {
                        logger.warn("RestfulServer Starting error",e);
                        // A failed start ends the whole process with status -1.
                        System.exit(-1);
                    }
                }
            });
        }
    }
}
