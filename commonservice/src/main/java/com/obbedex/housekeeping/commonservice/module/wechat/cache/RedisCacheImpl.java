/*
 * Stores weixin4j Cacheable values in Redis as Hessian-encoded bytes under UTF-8 keys, getting a
 * Redis client from the injected named resource on every call. caching writes the value and adds
 * its key to an index set. clear reads that set to delete each recorded key and the set itself.
 * evict reads the current value through lookup before deleting it. lookup logs any failure and
 * returns null rather than throwing.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.cache;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.cache.Cacheable;
import com.foxinmy.weixin4j.util.Consts;
import com.obbedex.mycommon.codec.util.HessianCodecUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class RedisCacheImpl<T extends Cacheable> implements CacheStorager<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(RedisCacheImpl.class);

	@Inject
	@ServiceRedis protected INameResourceService<IRedis> _cacheService;
	private final String _cacheServiceName = "core_cache_group_entity_0";
	
	/**
	 * Redis set that records every key written by caching, so clear can find them later.
	 */
	private static final String CACHE_KEYS = "hk.1.0.5_weixin4j_cache_keys";
	private final static int TIMEOUT = 5000;

	@Inject
	public RedisCacheImpl() {
	}

	@SuppressWarnings("unchecked")
	public T lookup(String key) {
		try {

			IRedis jedis = getCacheClient();

			T cache = null;
			byte[] data = jedis.get(key.getBytes(Consts.UTF_8));
			if (data != null) {
				cache = (T) HessianCodecUtil.decode(data);
			}
			// Expiry is counted in milliseconds from createTime. For example, createTime 1,000,000
			// and expires 7,200,000 start logging once the clock reaches 8,140,000.
			if (cache != null) {
			    // 距过期不足一分钟时仅记录日志，仍返回缓存值
				if ((cache.getCreateTime() + cache.getExpires() - 60000L) <= System.currentTimeMillis()) {
				    LOGGER.error("key:{}  createTime:{}, expires:{}", key, cache.getCreateTime(), cache.getExpires());
				}
			}
			return cache;

		} catch (Exception e) {

			LOGGER.error(e.getMessage(), e);
			return null;

		}

	}

	public void caching(String key, T cache) {

		IRedis jedis = getCacheClient();
		byte[] k = key.getBytes(Consts.UTF_8);
		byte[] v = HessianCodecUtil.encode(cache);
		// Expires is in milliseconds and the TTL is one minute shorter, in seconds: 7,200,000
		// becomes 7,140,000, then 7140 seconds. A non-positive expiry stores the value with no
		// TTL.
		if (cache.getExpires() > 0) {
		    // 写值前提前失效，避免高并发情况下数据延期处理
			jedis.set(k, v, (int)(cache.getExpires() - 60000L) / 1000);
		} else {
			jedis.set(k, v);
		}
		// Adding a key that is already present is harmless, because a Redis set keeps a single
		// copy.
		jedis.sadd(CACHE_KEYS, key);

	}

	public T evict(String key) {
		// The value is read first so it can be returned. If decoding fails, the result is null but
		// the key is still deleted.
		T t = lookup(key);
		IRedis jedis = getCacheClient();
		jedis.del(key);
		return t;
	}

	public void clear() {

		IRedis jedis = getCacheClient();
		Set<String> keys = jedis.smembers(CACHE_KEYS);
		// An empty index leaves Redis untouched. Otherwise the index key joins the loop, so it is
		// deleted along with the entries.
		if (!keys.isEmpty()) {
		    keys.add(CACHE_KEYS);
			for (String key : keys) {
				jedis.del(key);
			}
		}
	}

    /**
     * The client is resolved on every call, so no connection is held in this singleton.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, "core_cache_group_entity_0");
    }
	
}
