/*
 * Shared constants for the apps module: the module package name, header and cookie names, a
 * page-size cap, numeric error codes for client responses, and fixed fields required in
 * merchant-platform POST requests.
 */
package com.obbedex.housekeeping.apps.common.constant;

public class AppConstant{

	public static final String MODULE_PACKAGES = "com.obbedex.housekeeping.apps.module";
	
	public static final String USER_AGENT = "User-Agent";//当header是第三方app的登陆
	
	public static final String HTTP_WEIXINID = "weixin_id";//当header是第三方app的登陆

	public static final String COOKIE_TOKEN_USER = "hktoken2d34d12";
	
	public static final Integer PAGE_MAX_SIZE=50;

	//请求码
	public static final Long SYS_ERROR = -11111L;//通用请求错误
	/**
	 * Token and phone-binding errors sit in their own -1000xx range, apart from the generic -11111
	 * error code.
	 */
	public static final Long TOKEN_ERROR = -100000L;//access_token相关错误码
	public static final Long BIND_TEL_ERROR = -100001L;//未绑定电话
	
	//招商平台post 必要参数
	public static final  String CMB_branchNo = "0028";//分行号
	public static final  String CMB_merchantNo = "YOUR_CMB_MERCHANT_NO";//商户号
	public static final String CMB_agrNo="YOUR_CMB_AGR_NO";//签约号
}
