/*
 * Guice private module that binds IShortUrlService to ShortUrlServiceProvider as an eager
 * singleton, so the provider runs once when the injector is created.
 */
package com.obbedex.housekeeping.commonservice.module.shorturl;

import com.google.inject.PrivateModule;
import com.google.inject.Provider;

/**
 * 短连接服务模块
 *
 */
public class ShortUrlModule {
    public static final PrivateModule MODULE_SERVICE = new PrivateModule() {
        @Override
        protected void configure() {
            bindBasicService(IShortUrlService.class, ShortUrlServiceProvider.class);
        }

        protected synchronized <T> void bindBasicService(Class<T> resourceType, Class<? extends Provider<T>> provider) {
            bind(resourceType).toProvider(provider).asEagerSingleton();
            // Bindings inside a private module stay hidden unless exposed, so without this call
            // other modules could not inject IShortUrlService.
            expose(resourceType);
        }

    };
}
