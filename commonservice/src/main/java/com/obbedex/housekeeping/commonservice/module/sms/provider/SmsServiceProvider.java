/*
 * Guice provider that wires the injected SMS configuration and a Redis client into a
 * named-resource SMS service. Each call to get creates a fresh loader, resolving the Redis client
 * by a fixed cache service name, and wraps it in the common name-resource service.
 */
package com.obbedex.housekeeping.commonservice.module.sms.provider;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.common.CommonNameResourceServiceImpl;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.sms.config.xml.SmsGroup;

public class SmsServiceProvider implements Provider<INameResourceService<ISMS>> {

	@Inject
	@ServiceSms
	private SmsGroup servers;
	@Inject(optional = true)
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> conf;
	
	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> cacheService;
	// 分区缓存服务标识名
	private final String cacheServiceName = "core_cache_group_entity_0";
	@Override
	public INameResourceService<ISMS> get() {
		SmsServiceLoaderImpl smsServiceLoader = new SmsServiceLoaderImpl(servers,getCacheClient());
		return new CommonNameResourceServiceImpl<ISMS>(smsServiceLoader);
	}
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
	}

}
