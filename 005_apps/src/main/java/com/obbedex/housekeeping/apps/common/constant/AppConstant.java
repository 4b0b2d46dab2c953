/*
 * Shared constants for this module: a package name, header and cookie names, a page-size cap and
 * negative error codes.
 */
package com.obbedex.housekeeping.apps.common.constant;

/**
 * 定义本模块的常量
 */
public class AppConstant {

	public static final String MODULE_PACKAGES="com.obbedex.housekeeping.apps.module";
	
	public static final String USER_AGENT = "User-Agent";
	
	public static final String HTTP_WEIXINID = "weixin_id";

    public static final String COOKIE_TOKEN_USER = "hktoken2d34d12";
    
    /**
     * 单页请求最大值单位(个数)
     */
    public static final Integer PAGE_MAX_SIZE = 50;

	public static final Long SYS_ERROR = -11111L;

	/**
	 * AppBaseController sets this as the response code when a token matches no user.
	 */
	public static final Long TOKEN_ERROR = -100000L;
}
