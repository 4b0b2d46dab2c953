// Stand-in for the maker's framework: loads the named resource (Redis group, SMS account, ...) for CommonNameResourceServiceImpl.
package com.obbedex.basicservcie.common;

import com.google.common.cache.CacheLoader;

public abstract class ServiceLoader<T> extends CacheLoader<String, T> {

	@Override
	public abstract T load(String key) throws Exception;
}
