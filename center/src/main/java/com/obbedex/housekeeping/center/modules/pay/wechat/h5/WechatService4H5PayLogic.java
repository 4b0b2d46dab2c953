/*
 * Declares an empty public class with no fields or methods.
 */
package com.obbedex.housekeeping.center.modules.pay.wechat.h5;

public class WechatService4H5PayLogic {
}
