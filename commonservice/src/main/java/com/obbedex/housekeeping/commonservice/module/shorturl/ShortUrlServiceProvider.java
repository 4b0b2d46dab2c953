/*
 * Guice provider that chooses the short-URL implementation from the optional APP.GLOBAL.CONF map
 * and gives it a Redis client, which the implementation uses to cache its access token.
 */
package com.obbedex.housekeeping.commonservice.module.shorturl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.commonservice.module.shorturl.impl.ShorUrl40x3MeServiceImpl;

/**
 * 短连接服务
 */
public class ShortUrlServiceProvider implements Provider<IShortUrlService> {

    @Inject(optional = true)
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Override
    public IShortUrlService get() {
        // If the shorturl.service key is missing, the value falls back to
        // ShorUrl40x3MeServiceImpl.SERVICE_NAME, so that implementation is selected by default.
        String name = _conf.getOrDefault("shorturl.service", ShorUrl40x3MeServiceImpl.SERVICE_NAME);

        if (ShorUrl40x3MeServiceImpl.SERVICE_NAME.equals(name)) {
            return new ShorUrl40x3MeServiceImpl(this.getCacheClient(), _conf.getOrDefault("shorturl.host", "https://0x3.me"));
        }
        // Any other configured service name returns null, so no implementation is built.
        return null;
    }

    /**
     * Fetches the Redis client for the core_cache_group_entity_0 group from the injected
     * named-resource service each time it is called.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }
}
