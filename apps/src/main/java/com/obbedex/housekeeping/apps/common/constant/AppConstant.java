/*
 * Shared constants for the apps module: package-name roots, request header, parameter and cookie
 * names, a page-size cap, negative error codes and fixed merchant parameters, all compile-time
 * values read directly by other code.
 */
package com.obbedex.housekeeping.apps.common.constant;

public class AppConstant {

    public static final String MODULE_PACKAGES = "com.obbedex.housekeeping.apps";
    /**
     * Concatenating two constants stays a compile-time constant, giving
     * "com.obbedex.housekeeping.apps.module", so it can be used in annotation attributes.
     */
    public static final String MODULE_PACKAGES_API = MODULE_PACKAGES+".module";

    public static final String USER_AGENT = "User-Agent";
    public static final String HTTP_WEIXINID = "weixin_id";
    public static final String COOKIE_TOKEN_USER = "hktoken2d34d12";


    /**
     * Boxed Integer rather than int, so unboxing it in arithmetic or comparison is needed wherever
     * it caps a requested page size.
     */
    public static final Integer PAGE_MAX_SIZE = 50;


    /**
     * 系统错误
     */
    public static final Long SYS_ERROR = -11111L;



    /**
     * token错误
     */
    public static final Long TOKEN_ERROR = -100000L;

    /**
     * 未绑定电话错误
     */
    public static final Long BIND_TEL_ERROR = -100001L;


    /**
     * 招行参数
     */
    public static final String CMB_branchNo = "0028";
    public static final String CMB_merchantNo = "YOUR_CMB_MERCHANT_NO";
    public static final String CMB_agrNo = "YOUR_CMB_AGR_NO";






}
