/*
 * ServiceModule that binds the WeChat user handler, the message dispatch logic and the menu
 * service. It makes GlobalServiceImpl an eager singleton and installs the core, user, activity, QR
 * and cloud storage modules. It also exposes two static modules that ServicesModule installs. Its
 * volatile running flag is cleared by HKWechatApp.main during shutdown.
 */
package com.obbedex.housekeeping.wechat.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatMenuService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WechatMenuServiceImpl;
import com.obbedex.housekeeping.wechat.modules.component.logic.IWechatMsgDispatchLogic;
import com.obbedex.housekeeping.wechat.modules.component.logic.impl.WechatMsgDispatchLogicImpl;
import com.obbedex.housekeeping.wechat.modules.wechatuser.IWechatUserHandle;
import com.obbedex.housekeeping.wechat.modules.wechatuser.impl.WechatUserHandleImpl;
import com.obbedex.housekeeping.wechat.service.common.GlobalServiceImpl;
import com.obbedex.dal.intergration.guice.DalShardModule;
import com.obbedex.mycommon.service.ServiceModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SilasWechatModule extends ServiceModule {
    /**
     * Installed from ServicesModule, not from this module's configure. It creates the entity class
     * multibinder on whichever binder installs it.
     */
    public static final Module BASIC_MODULE_DB = new AbstractModule() {

        @Override
        protected void configure() {
            DalShardModule.createEntityClassMutilbinder(this.binder());
        }

    };

    /**
     * Its configure is empty, so installing it adds no bindings declared here.
     */
    public static final Module BASIC_MODULE_SERVICE = new ServiceModule() {

        @Override
        protected void configure() {
        }
    };
    /**
     * Being volatile, a write from the main thread during shutdown is visible to other threads
     * without locking. Shown code only ever sets it to false.
     */
    public static volatile boolean running = true;
    protected final static Logger logger = LoggerFactory.getLogger(SilasWechatModule.class);

    protected void configure() {
        bindService(IWechatUserHandle.class, WechatUserHandleImpl.class);
        bindService(IWechatMsgDispatchLogic.class, WechatMsgDispatchLogicImpl.class);
        // Eager so the instance exists once the injector is built. HKWechatApp receives it by
        // injection and calls its init after launch.
        bind(GlobalServiceImpl.class).asEagerSingleton();

        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);

        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);

        bindService(IWechatMenuService.class, WechatMenuServiceImpl.class);
    }
}
