/*
 * Path prefixes, header names, a key name and an error response code shared by the REST
 * controllers.
 */
package com.obbedex.housekeeping.apps.common.constant;

/**
 * 类描述:控制层需要的参数
 */
public class ControllerConstant {
	
    public static final String BASE_PATH = "/homekeepapp";
    public static final String WECHAT_ESHOP_PATH = "/wechateshop";
    
    public static final String TOKEN_HEAD = "Authorization";
    public static final String CHANNEL_HEAD = "channel";
    
	public static final String OPENID_PAY = "openIdPay";
    
    /**
     * Separate from AppConstant.SYS_ERROR, which is -11111.
     */
    public static final Long RESPONSE_CODE_SYS_ERROR = -1111111L;
}
