package com.obbedex.housekeeping.basicservice.common.cache;

import com.foxinmy.weixin4j.cache.CacheStorager;

/**
 * 我自己的缓存存储器接口，主要控制一下自己统一的清理功能
 *
 * @param <T> T extends MyCacheable
 */
public interface MyCacheStorager<T extends MyCacheable> extends CacheStorager<T> {
	
	/**
	 * 提前多少毫秒使得缓存快过期 (分钟)
	 */
	long CUTMS = 1000 * 60l;

	/* (non-Javadoc) 
	 * @see com.foxinmy.weixin4j.cache.CacheStorager#lookup(java.lang.String)
	 */
	@Override
	T lookup(String cacheKey);

	/* (non-Javadoc) 
	 * @see com.foxinmy.weixin4j.cache.CacheStorager#caching(java.lang.String, com.foxinmy.weixin4j.cache.Cacheable)
	 */
	@Override
	void caching(String cacheKey, T cache);

	/* (non-Javadoc) 
	 * @see com.foxinmy.weixin4j.cache.CacheStorager#evict(java.lang.String)
	 */
	@Override
	T evict(String cacheKey);
	
	/**
	 * 清理所有缓存
	 * 
	 * void
	 */
	void clear();
}
