/*
 * Guice module that assembles the service bindings. It covers Redis config and service, a
 * Redis-backed CacheStorager under @ServiceRedis, MyBatis XML config and sharded data access, and
 * cloud storage. It also covers WeChat Pay, SMS and messaging, scheduling, WeChat and REST
 * modules, SilasWechatModule's static DB and service modules, and the menu script modules.
 * HKWechatApp adds it next to SilasWechatModule and ZerocIceModule.
 */
package com.obbedex.housekeeping.wechat.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.obbedex.housekeeping.commonservice.guice.CommonServiceModuleFactory;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.housekeeping.wechat.modules.wechat.guice.WechatModule;
import com.obbedex.housekeeping.wechat.modules.wechat.script.EventScriptModule;
import com.obbedex.housekeeping.wechat.resteasy.RestfulModule;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;

public class ServicesModule extends AbstractModule {

    @Override
    protected void configure() {
        install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
        install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
        // As an eager singleton, RedisCacheImpl is created when the injector is built, so a
        // construction failure appears at startup rather than on first cache use.
        bind(CacheStorager.class)
                .annotatedWith(ServiceRedis.class)
                .to(RedisCacheImpl.class)
                .asEagerSingleton();
        //xml mybatis config
        install(DBModuleFactory.BASE_MODULE_DB_XML_CONF);
        install(DBModuleFactory.BASE_MODULE_DAL_SHARD);
        // SilasWechatModule installs this same module instance too, so a change to one place
        // affects the other.
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);

        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_WECHATPAY_SERVICE);

        install(CommonServiceModuleFactory.BASIC_MODULE_SMS_CONF);
        install(CommonServiceModuleFactory.BASIC_MODULE_MSG_SERVICE);

        install(new ScheduleServiceModule());

        install(new WechatModule());
        install(new RestfulModule());

        // The DB module registers the sharded entity class multibinder. The service module
        // declares no bindings of its own.
        install(SilasWechatModule.BASIC_MODULE_DB);
        install(SilasWechatModule.BASIC_MODULE_SERVICE);
        
        //scripts
        install(EventScriptModule._MODULE_MENU_SCRIPTS);
    }
}
