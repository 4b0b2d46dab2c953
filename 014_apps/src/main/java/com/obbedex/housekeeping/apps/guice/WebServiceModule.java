/*
 * Sets up Guice wiring for the housekeeping apps. configure binds the app's own logic and
 * global-service interfaces to their implementations, and installs ready-made module constants
 * from the basic-service, common-service, short-URL and cloud-storage factories. The class holds
 * no state, and all of its work happens in configure.
 */
package com.obbedex.housekeeping.apps.guice;

import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.logic.IPointsLogic;
import com.obbedex.housekeeping.apps.logic.impl.ContractAppLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.OrderAppLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.PointsLogicImpl;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.impl.WechatEshopLogicImpl;
import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;
import com.obbedex.housekeeping.apps.module.workersapp.logic.impl.WorkerAppLogicImpl;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.shorturl.ShortUrlModule;
import com.obbedex.mycommon.service.ServiceModule;

/**
 *  Guice配置类
 */
public class WebServiceModule extends ServiceModule {

    @Override
    protected void configure() {

        /**
         * 全局
         */
        bindService(IGlobalService.class, GlobalServiceImpl.class);

        // The e-shop logic is bound directly here, not pulled in through a factory module.
        bindService(IWechatEshopLogic.class, WechatEshopLogicImpl.class);

        /**
         * 基础服务
         */
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
        // Service and DB modules are installed in pairs for core, user, activity, Weixin and QR;
        // the event module has no DB module here.
        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);

        // 用户模块
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);

        // 事件模块
        install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);

        // 活动
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);

        // 短信
        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
        // Guice resolves bindings only after configure finishes, so the install order here does
        // not affect which implementation is injected.
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);

        /**
         * 微信配置
         */
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);
        // WeChat Pay gets its own configuration module next to its service module, like the SMS
        // pair above.
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);
        // 短链配置
        install(ShortUrlModule.MODULE_SERVICE);
        // This core DB module comes from the common-service factory, which is separate from the
        // basic-service core DB module installed earlier.
        install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB);
        // 网盘
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
        // 二维码
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);
        // 支付模块
        install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE);
        // Each interface may be bound only once across all installed modules, because Guice
        // rejects a duplicate binding when it creates the injector.
        bindService(IOrderAppLogic.class, OrderAppLogicImpl.class);
        bindService(IContractAppLogic.class, ContractAppLogicImpl.class);
        bindService(IWorkerAppLogic.class, WorkerAppLogicImpl.class);

        // Points logic is bound like the others, but its implementation currently does nothing.
        bindService(IPointsLogic.class, PointsLogicImpl.class);

    }
}
