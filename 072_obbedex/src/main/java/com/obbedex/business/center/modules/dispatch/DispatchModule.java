/*
 * Guice module that binds the order dispatch service, registers each dispatch logic by dispatch
 * way in a string-keyed map, and hooks in startup initialization. Static injection of StageInit
 * makes Guice call its static method once the injector is built. That method registers a startup
 * action that initializes the dispatch service first and the courier logic second.
 */
package com.obbedex.business.center.modules.dispatch;

import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.multibindings.MapBinder;
import com.obbedex.business.center.modules.courier.ICourierLogic;
import com.obbedex.business.center.modules.dispatch.impl.OrderDispatchServiceImpl;
import com.obbedex.business.center.modules.dispatch.logic.IDispatchLogic;
import com.obbedex.business.center.modules.dispatch.logic.impl.AIDispatchLogicImpl;
import com.obbedex.business.center.modules.dispatch.logic.impl.RegionalLogicImpl;
import com.obbedex.business.center.modules.dispatch.logic.impl.TurnsLogicImpl;
import com.obbedex.walnut.eshopservice.common.constants.DispatchWayEnum;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.ServiceModule;
import com.obbedex.mycommon.service.annotation.InitStage;

/**
 * 订单派单配置模块类
 *
 */
public class DispatchModule extends ServiceModule {

    @Override
    protected void configure() {
        bindService(IOrderDispatchService.class, OrderDispatchServiceImpl.class);

        // 顺位派单绑定
        bindScript(binder(), DispatchWayEnum.Turns.getIndex(), TurnsLogicImpl.class);
        // 区域派单绑定
        bindScript(binder(), DispatchWayEnum.Regional.getIndex(), RegionalLogicImpl.class);
        // AI派单绑定
        bindScript(binder(), DispatchWayEnum.AI.getIndex(), AIDispatchLogicImpl.class);

        // 对StageInit进行静态注入
        requestStaticInjection(StageInit.class);
    }

    /**
     * 属性绑定Script
     *
     * @param binder 绑定器
     * @param id     脚本id
     * @param clazz  脚本类
     * @param <T>    脚本类型
     */
    public static <T extends IDispatchLogic> void bindScript(final Binder binder, final Integer id, final Class<T> clazz) {
        // Each call gets the same String-to-IDispatchLogic map binder, so Guice merges all three
        // calls into one map; two ids with the same text key are rejected as duplicates when the
        // injector is built.
        MapBinder<String, IDispatchLogic> mapBinder = MapBinder.newMapBinder(binder, String.class,
                IDispatchLogic.class);
        // The key is the integer id as a string, for example the Turns index. asEagerSingleton
        // creates each logic when the injector starts, not on first use.
        mapBinder.addBinding(id + "").to(clazz).asEagerSingleton();
    }

    public static final class StageInit {
        private StageInit() {
        }

        @Inject
        public static void applyZerocInitHandler(@InitStage final IStageActionRegistry startupRegistry,
                                                 final IOrderDispatchService orderDispatchService,
                                                 final ICourierLogic courierLogic) {
            startupRegistry.addAction(new Runnable() {
                @Override
                public void run() {
                    // Order matters: if the dispatch init throws, the courier init is skipped. Any
                    // failure in either init ends the process with status -1.
                    try {
                        // 初始化订单派单缓存
                        orderDispatchService.init();
                        // 初始化骑手缓存
                        courierLogic.init();
                    } catch (Exception e) {
                        // 系统异常，退出进程
                        System.exit(-1);
                    }
                }
            });
        }
    }
}
