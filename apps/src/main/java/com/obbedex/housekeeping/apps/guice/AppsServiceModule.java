/*
 * Sets up the app's infrastructure bindings: the schedule service, Redis configuration and
 * service, a Redis-backed CacheStorager, database XML configuration with sharded data access, and
 * a NettyController-annotated binding for each concrete annotated class under the apps module
 * package.
 */
package com.obbedex.housekeeping.apps.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.obbedex.housekeeping.basicservice.common.utils.PackageUtil;
import com.obbedex.housekeeping.commonservice.module.wechat.cache.RedisCacheImpl;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.core.guice.factory.DBModuleFactory;
import com.obbedex.comservice.core.guice.factory.StaticModuleFactory;
import com.obbedex.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.obbedex.mycommon.annotation.NettyController;

import java.lang.reflect.Modifier;
import java.util.Set;

/**
 *
 * app 配置
 *
 */
public class AppsServiceModule extends AbstractModule {

   @Override
   protected void configure() {
      install(new ScheduleServiceModule());

      //缓存
      install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
      //引入 redis 配置
      install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
      // Any CacheStorager injected with @ServiceRedis gets RedisCacheImpl, built once when the
      // injector is created.
      bind(CacheStorager.class).annotatedWith(ServiceRedis.class).to(RedisCacheImpl.class).asEagerSingleton();
      //数据库 配置
      install(DBModuleFactory.BASE_MODULE_DB_XML_CONF);
      //引入 mysql 配置
      install(DBModuleFactory.BASE_MODULE_DAL_SHARD);

      //绑定所有 netty 监听的控制类
      Set<Class<?>> classSet = PackageUtil.getPackageClasses("com.obbedex.housekeeping.apps.module", null);
      for (Class<?> clazz : classSet) {
         // Abstract classes are skipped because Guice cannot construct them.
         if (Modifier.isAbstract(clazz.getModifiers())) {
            continue;
         }

         if (!clazz.isAnnotationPresent(NettyController.class)) {
            continue;
         }
         // Binding the annotated key to the class's own key lets an @NettyController injection
         // point resolve through the class's just-in-time binding.
         Key key = Key.get(clazz);
         bind(clazz).annotatedWith(NettyController.class).to(key);
      }
   }
}
