/*
 * Actions a worker can take on an order (accept, start work, finish, refuse, cancel), each with an
 * index from 1 to 5 and a display message.
 */
package com.obbedex.housekeeping.apps.common.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum WorkerOrderDoTypeEnum implements IndexedEnum {
    /**
     * 订单接受
     */
    sure( 1,  "订单接受订单"),

    /**
     * 订单开始上工
     */
    worke( 2, "订单开始上工"),

    /**
     * 订单结束
     */
    finish( 3, "订单结束订单"),

    /**
     * 订单被拒绝 
     */
    refuse(4, "订单拒绝订单"),

    /**
     * 订单被取消 
     */
    cancle(5, "订单取消订单");

    WorkerOrderDoTypeEnum(int index, String message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }

    private int index;
    private String message;

    /**
     * Built once at class load from values(). The int overload of valueOf sits beside the built-in
     * valueOf(String) and passes this list and the index to IndexedEnumUtil.
     */
    private static final List<WorkerOrderDoTypeEnum> _values= IndexedEnumUtil.toIndexes( values() );

    public static WorkerOrderDoTypeEnum valueOf( int index ) {
        return IndexedEnumUtil.valueOf( _values,index );
    }
}
