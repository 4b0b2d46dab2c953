// Stand-in for the maker's framework: cache key formatting and Redis group lookup.
package com.obbedex.comservice.utils;

import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.redis.IRedis;

public class CacheUtils {

	public static String genCacheKey(String format, Object... args) {
		return String.format(format, args);
	}

	public static IRedis getRedisCacheClient(INameResourceService<IRedis> cacheService, String name) {
		try {
			IRedis redis = cacheService.get(name);
			if (redis == null) {
				throw new IllegalArgumentException("unknown redis group " + name);
			}
			return redis;
		} catch (Exception e) {
			throw new RuntimeException("Cache Client get exception. name :" + name, e);
		}
	}
}
