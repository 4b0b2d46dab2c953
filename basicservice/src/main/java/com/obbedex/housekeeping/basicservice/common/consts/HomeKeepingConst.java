/*
 * Shared constants: a cache group name, a cache key prefix, the two WeChat OAuth scope values and
 * the default administrator role id.
 */
package com.obbedex.housekeeping.basicservice.common.consts;

public class HomeKeepingConst {
	/**
	 * 配置缓存组实体
	 */
	public static final String CACHE_DB_GROUP_ENTITY_0 = "core_cache_group_entity_0";
	/**
	 * 前缀缓存key
	 */
	public static final String PRE_CACHE_KEY = "hk.";
	/**
	 * 授权域，获取用户信息
	 */
	public static final java.lang.String AUTH_SCOP_USERINFO = "snsapi_userinfo";
	/**
	 * 授权域，静默授权
	 */
	public static final String AUTH_SCOP_BASE = "snsapi_base";
	/**
	 * 管理员默认权限
	 */
	public static final Long ADMIN_DEFAULT_ROLE = 10000l;
}
