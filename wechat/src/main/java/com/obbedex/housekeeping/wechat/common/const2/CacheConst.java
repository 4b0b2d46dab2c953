/*
 * Names the cache group for operation logs and the cache region for blacklisted IPs.
 */
package com.obbedex.housekeeping.wechat.common.const2;

public class CacheConst {
	//操作系统日志
	public static final String CACHE_GROUP_OBJ_LOG = "cache_group_obj_log";	
	//黑名单IP
	public static final String CACHE_REGION_ENTITY_IPS = "cache_region_entity_ips";
}
