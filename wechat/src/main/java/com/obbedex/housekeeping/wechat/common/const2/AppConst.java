/*
 * Holds shared constants: a global error code, a virtual app id, the base HTTP path, the parameter
 * and header names for the WeChat id, the user cookie name, the packages scanned for REST
 * resources and OAuth handlers, and an entity cache group.
 */
package com.obbedex.housekeeping.wechat.common.const2;

public class AppConst {

	//全局错误代码
	public static final Long RESPONSE_CODE_SYS_ERROR = -1111111L;
	
	//虚拟appid
	public static final String WECHAT_VIRTUAL_APPID = "1234567890123456789";	
	
	public static final String HTTP_BASE_URL = "/wechatproxy";
	//提交微信的参数名
	public static final String HTTP_PARAM_WEIXINID = "weixin_id";
	//提交微信的header
	public static final String HTTP_HEADER_WEIXINID = "weixin_id";

	public static final String USER_AGENT = "User-Agent";
	
	//用户cookie的token名称
	public static final String COOKIE_TOKEN_USER = "usertoken2343412";
	
	// resteasy package
	public static final String REST_EASY_REST_PACKAGES = "com.obbedex.housekeeping.wechat.modules";
	//列出所有OAuth SCAN的包
	public static final String WECHAT_SCAN_PACKAGE = "com.obbedex.housekeeping.wechat.modules.wechat.handler";
	
	public static final String CACHE_GROUP_ENTITY_0 = "cache_group_entity_0";
}
