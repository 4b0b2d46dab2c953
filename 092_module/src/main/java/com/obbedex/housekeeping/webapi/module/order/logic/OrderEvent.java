/*
 * Integer event codes that order listener methods subscribe to by annotation.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

public class OrderEvent {
    //订单完成
    public static final int finished = 0x1001;
    //验单
    public static final int audited = 0x1002;
}
