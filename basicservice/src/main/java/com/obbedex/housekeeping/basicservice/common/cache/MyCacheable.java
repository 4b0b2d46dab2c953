package com.obbedex.housekeeping.basicservice.common.cache;

import com.foxinmy.weixin4j.cache.Cacheable;

/**
 * 我的缓存接口
 *
 */
public interface MyCacheable extends Cacheable {
	/**
	 * 取得超时时间
	 * 
	 * long
	 */
	long getExpires();
	/**
	 * 取得创建时间
	 * 
	 * long
	 */
	long getCreateTime();
}
