/*
 * Guice module that gathers the shared infrastructure of the center. It installs scheduling, Redis
 * configuration and service, database configuration with sharded data access, SMS and messaging,
 * Weixin services and storage, Weixin pay and general payment, the core database, CmbPayModule,
 * cloud storage and short URL modules. Almost every binding comes from a prebuilt module constant
 * installed as is. HouseKeepCenterApp adds this module first, ahead of SilasCenterModule and
 * ZerocIceModule.
 */
package com.obbedex.housekeeping.center.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.CmbPayModule;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.shorturl.ShortUrlModule;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;

/**
 * 服务模块
 *
 */
public class ServicesModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new ScheduleServiceModule());
        //基础模块
        install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
        install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
        // CacheStorager requests marked @ServiceRedis receive RedisCacheImpl. As an eager
        // singleton it is built when the injector is created, so a failure while building it shows
        // up at startup rather than on first use.
        bind(CacheStorager.class).annotatedWith(ServiceRedis.class)
                .to(RedisCacheImpl.class).asEagerSingleton();

        //javax.sql.DataSource
        install(DBModuleFactory.BASE_MODULE_DB_XML_CONF);
        // The XML database configuration and the sharded data-access layer are installed as a
        // pair. Guice merges bindings from every installed module, so their order within configure
        // does not change what is bound.
        install(DBModuleFactory.BASE_MODULE_DAL_SHARD);


        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_WEIXIN_DB);
        //微信支付
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
        // Weixin pay configuration and service are installed next to the general payment service
        // and the core database module they are grouped with.
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_PAY_SERVICE);
        install(CommonServiceModuleFactory.BASIC_MODULE_CORE_DB);
        install(CmbPayModule.MODULE_SERVICE);
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);

        install(ShortUrlModule.MODULE_SERVICE);
    }
}
