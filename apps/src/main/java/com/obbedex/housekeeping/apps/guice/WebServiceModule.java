/*
 * Registers this app's dependency-injection graph with Guice: the RPC client, the app logic
 * services and the shared basic and common service modules. `bindService` pairs each app-level
 * interface with its implementation class, and `install` pulls in prebuilt modules that supply the
 * data and platform services. Guice collects all of these bindings first and resolves them only
 * when the injector is built, so the order of statements inside `configure` does not affect
 * resolution.
 */
package com.obbedex.housekeeping.apps.guice;

import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.logic.IGoods4AppService;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.logic.dispatch.IBookDispatchLogic;
import com.obbedex.housekeeping.apps.logic.dispatch.impl.BookDispatchLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.Activity4AppLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.Goods4AppServiceImpl;
import com.obbedex.housekeeping.apps.logic.impl.ContractAppLogicImpl;
import com.obbedex.housekeeping.apps.logic.impl.OrderAppLogicImpl;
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
 * 服务依赖注入
 */
public class WebServiceModule extends ServiceModule {
    @Override
    protected void configure() {
        // Untargetted binding: Guice constructs `ZerocCenterRPCClient` itself through its
        // injectable constructor, and registering it here lets the injector check it at startup.
        bind(ZerocCenterRPCClient.class); // rpc数据操作端

        // Code that injects the interface gets the implementation named beside it, so swapping an
        // implementation only needs this line changed.
        bindService(IGlobalService.class, GlobalServiceImpl.class);  // 全局服务接口
        bindService(IWechatEshopLogic.class, WechatEshopLogicImpl.class);

        // db wire
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);  // 核心数据
        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE); // 用户信息
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);
        install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE); // 活动信息
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB); // 活动信息

        // 通用服务模块
        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF); // 短信服务配置
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE); // 消息服务
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE); // 微信服务
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB); // 微信数据
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF); // 微信支付服务配置
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE); // 微信支付服务
        install(ShortUrlModule.MODULE_SERVICE); // 短链接
        // This is a different module constant from the core DB module installed above; Guice
        // rejects two modules that bind the same key, so they must bind distinct keys.
        install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB); // 核心数据
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE); // 云存储
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE); // 二维码
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB); // 二维码
        install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE); // 支付模块
        install(CommonServiceModuleFactory.BASIC_MODULE_POINTS_SERVICE); // 积分
        bindService(IOrderAppLogic.class, OrderAppLogicImpl.class);
        bindService(IContractAppLogic.class, ContractAppLogicImpl.class);

        bindService(IWorkerAppLogic.class, WorkerAppLogicImpl.class);
        bindService(IBookDispatchLogic.class, BookDispatchLogicImpl.class);

        bindService(IActivity4AppLogic.class, Activity4AppLogicImpl.class);  // 活动接口
        // Each interface is bound once in this module; a second binding for the same interface
        // would make injector creation fail.
        bindService(IGoods4AppService.class, Goods4AppServiceImpl.class);
    }
}
