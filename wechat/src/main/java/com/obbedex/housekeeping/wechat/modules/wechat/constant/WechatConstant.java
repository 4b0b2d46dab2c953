/*
 * String constants shared across the module: two menu command values, hyphenated keys, an error
 * page address and three underscore-named keys, with no logic.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.constant;

public class WechatConstant {
	
	public final static String MENU_QR_CMD = "promotion_qr";
	
	public final static String MENU_KF_CMD = "kf";
	
	public static final String WECHAT_TOKEN ="wechat-token";

	public static final String WECHAT_APPID ="wechat-appid";

	public static final String PROMOTION_CODE ="promotion-code";
	
	public static final String ERROR ="http://page.example/blue-activty/common/error.html";

	public static final String lucky_key = "lucky_key";

	public static final String weixin_key = "weixin_key";

	public static final String promotion_key = "promotion_key";
	
}
