/*
 * Application-wide constants for the web API: the base path, HTTP header and cookie names, the
 * paging limit, the REST package roots and a cache group name. It also holds a logger for error
 * messages, which is created once when the class loads.
 */
package com.obbedex.housekeeping.webapi.common.constant;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConstant {

	/**
	 * 开发调试开关标识
	 */
	public static final boolean _DEBUG = true;
	
	/**
	 * 错误消息日志
	 * */
	public static final Logger errorLogger = getLogger("app.error");
	
	/**
	 * 基础地址
	 * */
	public static final String BASE_URL = "/homekeepingmgr";

	/**
	 * 授权token，在HTTP协议http header中名称
	 * */
	public static final String AUTHORIZATION_PROPERTY = "Authorization";

	/**
	 * 临时的授权token，在HTTP协议http header中名称
	 * */
	public static final String AUTHORIZATION_TOKEN_TEMP = "AuthorizationTemp";
	/**
	 * 分页的每页最大记录数
	 */
	public static final Integer PAGE_MAX_SIZE = 50;

	public static final String USER_AGENT = "User-Agent";

	public static final Long RESPONSE_CODE_SYS_ERROR = -1111111L;

	/**
	 * REST服务所在的package目录
	 */
	public static final String[] REST_EASY_REST_PACKAGES = {"com.obbedex.housekeeping.webapi.module",
			"com.obbedex.housekeeping.webapi.api"};

	/**
	 * 此应用package路径
	 */
	public static final String MODULE_PACKAGES = "com.obbedex.housekeeping.webapi.module";

	/**
	 * http header 通信渠道
	 */
	public static final String HTTP_WEIXINID = "weixin_id";
	
	/**
	 * cookie名称
	 */
	public static final String COOKIE_TOKEN_USER = "hktoken2d34d12";

	/**
	 * 缓存实体类型group名称
	 */
	public static final String CACHE_ENTITY = "mgr_cache_group_entity";

	/**
	 * Checks that the name is not null before asking SLF4J for the named logger, so a null name
	 * throws a NullPointerException. It is used to set up errorLogger when the class loads.
	 */
	private static Logger getLogger(String name) {
		Preconditions.checkNotNull(name);
		return LoggerFactory.getLogger(name);
	}

}
