/*
 * Guice module for business services: it installs the core, user and event modules plus the
 * QR-code service and DB modules from shared factories. It binds IGlobalService to
 * GlobalServiceImpl through ServiceModule.bindService. KFChatApp.doStart later fetches that
 * IGlobalService from the injector and calls init on it.
 */
package com.obbedex.housekeeping.kfchat.guice;

import com.obbedex.housekeeping.basicservice.guice.BasicModuleFactory;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.kfchat.service.global.IGlobalService;
import com.obbedex.housekeeping.kfchat.service.global.impl.GlobalServiceImpl;
import com.obbedex.mycommon.service.ServiceModule;

/**
 * 后台应用上下文
 *
 */
public class SilasKFModule extends ServiceModule {
	@Override
	protected void configure() {
		//数据初始化
		install( BasicModuleFactory.BASIC_MODULE_CORE_DB );
		install( BasicModuleFactory.BASIC_MODULE_CORE_SERVICE);

		//用户初始化
		install( BasicModuleFactory.BASIC_MODULE_USER_DB);
		install( BasicModuleFactory.BASIC_MODULE_USER_SERVICE );

		//事件初始化
		install( BasicModuleFactory.BASIC_MODULE_EVENT_SERVICE);
		
		//二维码服务
		install(CommonServiceModuleFactory.BASIC_MODULE_QR_SERVICE);
		install(CommonServiceModuleFactory.BASIC_MODULE_QR_DB);

		bindService(IGlobalService.class, GlobalServiceImpl.class );
	}
}
