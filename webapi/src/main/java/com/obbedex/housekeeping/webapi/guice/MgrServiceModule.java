/*
 * Guice module for the management API that installs the shared basic modules (core, logic, org
 * user, platform, order, activity) and the WeChat module. It then pairs five service and logic
 * interfaces with their implementation classes. Each pairing goes through bindService from the
 * ServiceModule base class, so callers inject the interface and receive the listed implementation.
 */
package com.obbedex.housekeeping.webapi.guice;

import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.IGomertechLogic;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.impl.MgrStatsLogicImpl;
import com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.Logic.ITipMsgLogic;
import com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.Logic.impl.TipMsgLogicImpl;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.guice.WebBaseServiceFactory;
import com.obbedex.housekeeping.webbase.module.finance.logic.FinanceLogicImpl;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.wechat.WebWechatModule;
import com.obbedex.mycommon.service.ServiceModule;

public class MgrServiceModule extends ServiceModule{
	
	protected void configure() {
		
		// Guice collects every binding before it resolves any, so the install order here only
		// groups related modules and does not decide which implementation gets injected.
		install(WebBaseServiceFactory.BASIC_MODULE_CORE);
		install(WebBaseServiceFactory.BASIC_MODULE_LOGIC);
		install(WebBaseServiceFactory.BASIC_MODULE_ORG_USER);
		install(WebBaseServiceFactory.BASIC_MODULE_PLATFORM);
		install(WebBaseServiceFactory.BASIC_MODULE_ORDER);
		install(WebBaseServiceFactory.BASIC_MODULE_ACTIVITY);

		install(new WebWechatModule());
		
		bindService(IMyAppService.class, MyAppServiceImpl.class);
		bindService(ITipMsgLogic.class,TipMsgLogicImpl.class);
		
		bindService(IMgrStatsLogic.class, MgrStatsLogicImpl.class);
		bindService(IFinanceLogic.class, FinanceLogicImpl.class);
		bindService(IGomertechLogic.class, GomertechLogicImpl.class);
	}
}
