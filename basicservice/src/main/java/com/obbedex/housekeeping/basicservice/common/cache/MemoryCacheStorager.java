/*
 * Keeps MyCacheable values in a ConcurrentHashMap by key and treats an entry as live until one
 * minute (CUTMS) before its createTime plus expires.
 */
package com.obbedex.housekeeping.basicservice.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCacheStorager<T extends MyCacheable> implements MyCacheStorager<T> {

	private final Map<String, T> CONMAP = new ConcurrentHashMap<>();
	
	@Override
	public T lookup(String cacheKey) {
		//取得数据
		final T cache = CONMAP.get(cacheKey);
		//判断是否有效
		if(cache != null && cache.getCreateTime() + cache.getExpires() - CUTMS > System.currentTimeMillis()){
			// For example, createTime 0 and expires 300000 is returned only while now is below
			// 240000; a stale entry yields null but stays in the map.
			return cache;
		}
		return null;
	}

	@Override
	public void caching(String cacheKey, T cache) {
		//设置缓存数据
		CONMAP.put(cacheKey, cache);
	}

	@Override
	public T evict(String cacheKey) {
		return CONMAP.remove(cacheKey);
	}

	@Override
	public void clear() {
		CONMAP.clear();
	}

}
