/*
 * Top-level Guice module that assembles the web API's infrastructure: Redis configuration and
 * service, a Redis-backed weixin4j cache storage, scheduling, six database modules, and shared
 * SMS, message, IP-zone, short URL and cloud storage services. It also wires controller package
 * scanning and Quartz. Only one binding is made here directly; everything else comes from
 * installed modules.
 */
package com.obbedex.housekeeping.webapi.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.shorturl.ShortUrlModule;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.guice.db.DBCenterModule;
import com.obbedex.housekeeping.webapi.guice.db.DBGomertechModule;
import com.obbedex.housekeeping.webapi.guice.db.DBMgrModule;
import com.obbedex.housekeeping.webapi.guice.db.DBTempModule;
import com.obbedex.housekeeping.webbase.guice.NettyControllerPackagesModule;
import com.obbedex.housekeeping.webbase.guice.db.DBBaseCenterModule;
import com.obbedex.housekeeping.webbase.guice.db.DBBasePlatformModule;
import com.obbedex.housekeeping.webbase.guice.quartz.QuartzModule;

public class WebServiceModule extends AbstractModule {

	public WebServiceModule() {
	}

	@Override
	protected void configure() {
		install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
		install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
		// Requests for a CacheStorager annotated with @ServiceRedis receive RedisCacheImpl.
		// asEagerSingleton builds its single instance when the injector is created rather than on
		// first use, so any error in building it shows up at startup.
		bind(CacheStorager.class).annotatedWith(ServiceRedis.class).to(RedisCacheImpl.class).asEagerSingleton();  

		install(new ScheduleServiceModule());

		// Each database module is installed separately. DBTempModule, for one, is a PrivateModule
		// that keeps its data source and mappers to itself and exposes only its logic class.
		install(new DBBasePlatformModule());
		install(new DBBaseCenterModule());
		install(new DBMgrModule());// mgr
		install(new DBCenterModule());// 中心
		install(new DBTempModule());
		install(new DBGomertechModule());

		// 基础service
		install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
		install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);
		install(CommonServiceModuleFactory.BASIC_MODULE_IPZONE_SERVICE);
		install(ShortUrlModule.MODULE_SERVICE);
		install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);

		install(new NettyControllerPackagesModule(AppConstant.REST_EASY_REST_PACKAGES));
		
		install(new QuartzModule());

	}

}
