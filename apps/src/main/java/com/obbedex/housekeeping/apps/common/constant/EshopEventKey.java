/*
 * Integer event keys for dispatch; the values 1, 0x1001 (4097), 0x3001 (12289) and 0x2001 (8193)
 * are all distinct.
 */
package com.obbedex.housekeeping.apps.common.constant;

public class EshopEventKey {

    public static final int TEST = 1;

    /**
     * 订单相关
     */
    public static final int Order_Event = 0x1001;

    /**
     * 营销助手
     */
    public static final int sales_event = 0x3001;

    /**
     * 消息通知
     */
    public static final int sendTipMsg = 0x2001;

}
