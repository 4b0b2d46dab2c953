/*
 * Guice module for center-specific features. It extends ServiceModule so that bindService is
 * available. It installs core, user, event, QR, points and activity modules from factory
 * constants, then binds the center's own service and logic interfaces, and finally adds
 * QuartzModule.
 */
package com.obbedex.housekeeping.center.guice;

import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.center.modules.remind.IServiceOrderRemindLogic;
import com.obbedex.housekeeping.center.modules.remind.impl.ServiceOrderRemindLogicImpl2;
import com.obbedex.housekeeping.center.modules.serviceOrder.IBook4CenterLogic;
import com.obbedex.housekeeping.center.modules.serviceOrder.impl.Book4CenterLogicImpl;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.obbedex.housekeeping.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.mycommon.service.ServiceModule;

public class SilasCenterModule extends ServiceModule {
    @Override
    protected void configure() {
        // 核心服务模块
        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);
        // The core and user groups each install a database module together with a service module.
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
        // 用户服务模块
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
        //埋点
        install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
        //一龙一码·
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);
        //积分系统
        install(CommonServiceModuleFactory.BASIC_MODULE_POINTS_SERVICE);
        //活动系统
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);

        //模块service
        bindService(IGlobalService.class, GlobalServiceImpl.class);
        // Every consumer of IServiceOrderRemindLogic gets ServiceOrderRemindLogicImpl2, so
        // swapping the implementation only needs this line changed.
        bindService(IServiceOrderRemindLogic.class, ServiceOrderRemindLogicImpl2.class);
        //模块logic
        bindService(IBook4CenterLogic.class, Book4CenterLogicImpl.class);
        //quartz
        install(new QuartzModule());
    }

}
