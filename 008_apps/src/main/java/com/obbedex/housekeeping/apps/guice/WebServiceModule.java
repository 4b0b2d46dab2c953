/*
 * Wires the app's Guice dependency graph: configure() binds the RPC client and the app's own logic
 * interfaces to their implementations, and installs prebuilt modules for core, user, event,
 * activity, messaging, WeChat, payment, short-URL, cloud-storage, QR and points features. The
 * controller and logic classes receive these objects by @Inject. Guice gathers every binding
 * before it builds the injector, so the order of the calls here does not decide the order of
 * resolution. Binding the same key in two places makes injector creation fail.
 */
package com.obbedex.housekeeping.apps.guice;

import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.logic.dispatch.IBookDispatchLogic;
import com.obbedex.housekeeping.apps.logic.dispatch.impl.BookDispatchLogicImpl;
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

public class WebServiceModule extends ServiceModule {

	@Override
	protected void configure() {

		// An untargetted binding: Guice builds ZerocCenterRPCClient through its own injectable
		// constructor. The controller injects it to reach the remote booking service. No scope is
		// given here, so a new instance is made per injection unless the class declares a scope
		// itself.
		bind(ZerocCenterRPCClient.class);

        // base service
		bindService(IGlobalService.class, GlobalServiceImpl.class);
		bindService(IWechatEshopLogic.class, WechatEshopLogicImpl.class);
		
		 // base service
        install(BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_CORE_DB);
        
        install(BasicModuleFactory.BASIC_MODULE_USER_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_USER_DB);
        install(BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_SERVICE);
        install(BasicModuleFactory.BASIC_MODULE_ACTIVITY_DB);

        // SMS configuration and message service come from the common-service factory, not from
        // BasicModuleFactory.
        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);

        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);

        install(ShortUrlModule.MODULE_SERVICE);

        // This CORE_DB constant belongs to CommonServiceModuleFactory, so it is a separate module
        // from the BasicModuleFactory core DB installed above.
        install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB);
        
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
        
        install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
		install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);
		install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE);
		install(CommonServiceModuleFactory.BASIC_MODULE_POINTS_SERVICE);
		
		// App-level logic bindings. BookDispatchLogicImpl gets its IHouseServiceOrderService by
		// field injection, so that service must be bound by one of the installed modules.
		bindService(IOrderAppLogic.class, OrderAppLogicImpl.class);
		bindService(IContractAppLogic.class, ContractAppLogicImpl.class);
		bindService(IWorkerAppLogic.class, WorkerAppLogicImpl.class);
		bindService(IBookDispatchLogic.class, BookDispatchLogicImpl.class);

	}

}
