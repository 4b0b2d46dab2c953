/*
 * Guice module that installs the infrastructure bindings: the schedule service, Redis
 * configuration and service, database configuration and sharded data access, and cloud storage. It
 * also binds the Redis-backed CacheStorager under the ServiceRedis qualifier as an eager
 * singleton, so it is built when the injector is created rather than on first use.
 */
package com.obbedex.housekeeping.kfchat.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;

public class ServicesModule extends AbstractModule {
	@Override
	protected void configure() {
		install( new ScheduleServiceModule() );
		//数据初始化
		install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
		install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
		//数据存储服务
		bind( CacheStorager.class ).annotatedWith(ServiceRedis.class).to(RedisCacheImpl.class).asEagerSingleton();
		install(DBModuleFactory.BASE_MODULE_DB_XML_CONF);
		install(DBModuleFactory.BASE_MODULE_DAL_SHARD);

		install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);
	}
}
