/*
 * Integer event codes for an order being finished, audited and financially audited; the handler
 * methods use them as the value of their listener annotations.
 */
package com.obbedex.housekeeping.webapi.module.order.logic;

public class OrderEvent {
    /**
     * 订单完成，为追加支付奖励
     */
    public static final int finished = 0x1001;

    /**
     * 订单审核事件
     */
    public static final int audited = 0x1002;

    /**
     * 订单财务审核事件
     */
    public static final int auditMoney = 0x1003;

}
