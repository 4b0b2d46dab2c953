/*
 * Builds a test application from the same Guice modules webapi uses, plus a controller scan of the
 * testapi package. While the application runs, it serves those controllers on a RESTEasy-on-Netty
 * server. The constructor only registers modules and records the instance in theApp. Injection
 * then fills conf, and doStart reads ip and port from it, so the server can only be built after
 * injection. doStop asks that server to stop before the base class stops.
 */
package com.obbedex.housekeeping.webbase;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.housekeeping.webbase.guice.NettyControllerPackagesModule;
import com.obbedex.housekeeping.webbase.guice.WebBaseServiceFactory;
import com.obbedex.housekeeping.webbase.guice.db.DBBaseCenterModule;
import com.obbedex.housekeeping.webbase.guice.db.DBBasePlatformModule;
import com.obbedex.housekeeping.webbase.module.wechat.WebWechatModule;
import com.obbedex.housekeeping.webbase.resteasy.RestfulServer;
import com.obbedex.mycommon.application.ApplicationSupport;

import io.netty.channel.ChannelHandler;

/** The webbase modules as webapi installs them, serving the test resources on the REST server. */
public class WebBaseTestApp extends ApplicationSupport {

	/**
	 * Set as the last step of the constructor, so it holds the most recently constructed instance
	 * for tests to reach.
	 */
	static WebBaseTestApp theApp;

	/**
	 * doStart reads its ip and port entries; a missing port makes Integer.parseInt throw
	 * NumberFormatException and the start aborts.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> conf;

	/**
	 * Null until doStart creates it.
	 */
	RestfulServer restfulServer;

	public WebBaseTestApp() {
		addModule(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
		addModule(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
		addModule(new ScheduleServiceModule());
		addModule(new DBBasePlatformModule());
		addModule(new DBBaseCenterModule());
		addModule(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
		addModule(WebBaseServiceFactory.BASIC_MODULE_CORE);
		addModule(WebBaseServiceFactory.BASIC_MODULE_LOGIC);
		addModule(WebBaseServiceFactory.BASIC_MODULE_ORG_USER);
		addModule(WebBaseServiceFactory.BASIC_MODULE_PLATFORM);
		addModule(WebBaseServiceFactory.BASIC_MODULE_ORDER);
		addModule(WebBaseServiceFactory.BASIC_MODULE_ACTIVITY);
		addModule(new WebWechatModule());
		// Directs controller scanning to the testapi package, where SecuredTestController is.
		addModule(new NettyControllerPackagesModule("com.obbedex.housekeeping.webbase.testapi"));
		addModule(new AbstractModule() {
			@Override
			protected void configure() {
				// The ServiceRedis-qualified CacheStorager is served by RedisCacheImpl and, as an
				// eager singleton, is built when the injector is created rather than on first use.
				bind(CacheStorager.class).annotatedWith(ServiceRedis.class).to(RedisCacheImpl.class).asEagerSingleton();
			}
		});
		theApp = this;
	}

	@Override
	protected void doStart() {
		// The server is given the header name Authorization, the injector held by
		// WebBaseTest.launcher, and an empty array of extra channel handlers.
		restfulServer = new RestfulServer(conf.get("ip"), Integer.parseInt(conf.get("port")), "Authorization",
				WebBaseTest.launcher.getInjector(), new ChannelHandler[0]);
		// Waits until the server reports running before the base start continues.
		restfulServer.startAsync().awaitRunning();
		super.doStart();
	}

	@Override
	protected void doStop() {
		// Only requests the stop; the base stop follows without waiting for the server to finish.
		restfulServer.stopAsync();
		super.doStop();
	}
}
