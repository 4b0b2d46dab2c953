/*
 * Shared string constants: menu command names for the promotion QR code and customer service, keys
 * for the WeChat token, app id and promotion code, an error page URL, and three lookup keys.
 */
package com.obbedex.business.wechat.modules.wechat.constant;

public class WechatConstant {
    public static final String MENU_QR_CMD = "promotion_qr";
    public static final String MENU_KF_CMD = "kf";

    public static final String WECHAT_TOKEN = "wechat-token";
    public static final String WECHAT_APPID = "wechat-appid";
    public static final String PROMOTION_CODE = "promotion-code";

    public static final String ERROR = "http://page.example/blue-activty/common/error.html";

    public static final String lucky_key = "lucky_key";
    public static final String weixin_key = "weixin_key";
    public static final String promotion_key = "promotion_key";
}
