/*
 * Collects menu event scripts into a Guice map from script name to IEventScript, with the KF
 * script added under its _NAME key.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.script;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IEventScript;
import com.obbedex.housekeeping.wechat.modules.wechat.script.impl.KF4WeixinScriptImpl;
import com.obbedex.mycommon.service.ServiceModule;

public class EventScriptModule {

	// 菜单事件处理脚本
	public static final Module _MODULE_MENU_SCRIPTS = new ServiceModule() {

		@Override
		protected void configure() {
			bindCondScript(binder(), KF4WeixinScriptImpl._NAME, KF4WeixinScriptImpl.class);

		}

	};

	public static <T extends IEventScript> void bindCondScript(final Binder binder, final String uri, final Class<T> clazz) {
		final MapBinder<String, IEventScript> mapBinder =
				MapBinder.newMapBinder(binder, String.class, IEventScript.class);
		// Each call adds one entry to the same shared map, which Guice merges across modules. A
		// repeated key fails injector creation, and asEagerSingleton builds the script at startup.
		mapBinder.addBinding(uri).to(clazz).asEagerSingleton();
	}

}
