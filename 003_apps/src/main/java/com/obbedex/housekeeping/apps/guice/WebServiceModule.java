/*
 * Wires the web app's Guice graph: it binds the app's own logic and service interfaces to their
 * implementations through bindService from ServiceModule, and installs shared modules from
 * BasicModuleFactory, CommonServiceModuleFactory, ShortUrlModule and CloudStorageModule. Guice
 * resolves all of these bindings together when the injector is built, so GlobalServiceImpl's
 * injected fields can be satisfied by bindings declared lower down.
 */
package com.obbedex.housekeeping.apps.guice;

import com.obbedex.housekeeping.apps.logic.IContractLogic;
import com.obbedex.housekeeping.apps.logic.IOrderLogic;
import com.obbedex.housekeeping.apps.logic.impl.ContractLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.OrderLogicImpl;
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

public class WebServiceModule extends ServiceModule {
    @Override
    protected void configure() {
        // GlobalServiceImpl injects IWechatEshopLogic and calls its init during startup, so both
        // interfaces must stay bound in this module.
        bindService(IGlobalService.class, GlobalServiceImpl.class);
        bindService(IWechatEshopLogic.class, WechatEshopLogicImpl.class);
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);        //安装模块，模块内可能包含依赖于其它模块的服务
        install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);
        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);        //安装微信模块
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);
        install(ShortUrlModule.MODULE_SERVICE);
        // This is CommonServiceModuleFactory's core DB module, a different constant from
        // BasicModuleFactory's core DB module installed above.
        install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB);
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);
        install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE);
        // These three bindings are declared after the installs, but with Guice the order of
        // declarations inside configure does not change how they resolve.
        bindService(IOrderLogic.class, OrderLogicImpl.class);
        bindService(IContractLogic.class, ContractLogicImpl.class);
        bindService(IWorkerAppLogic.class, WorkerAppLogicImpl.class);


    }
}
