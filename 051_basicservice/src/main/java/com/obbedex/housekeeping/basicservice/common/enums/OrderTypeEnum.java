/*
 * Lists the order categories, coded 0 to 4 with descriptions, so a stored order type integer can
 * be turned back into its constant by valueOf.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 订单类型
 * 0服务订单 1家政工订单 2电商订单 3微信充值订单 4合同
 */
public enum OrderTypeEnum implements IndexedEnum{
    service(0, "服务订单"),
    houseworker(1, "家政工订单"),
    eshop(2,"电商订单"),
    wehatPay(3,"微信充值订单.微信本身的订单"),
    contract(4, "合同"),
    ;
    private static final List<OrderTypeEnum> _values = IndexedEnumUtil
            .toIndexes(OrderTypeEnum.values());
    /**
     * Held as a boxed Integer, but getIndex unboxes it to int; each constant passes a literal, so
     * it is never null.
     */
    private Integer index;

    public String getDesc() {
        return desc;
    }

    private String desc;
    
    private OrderTypeEnum(Integer index, String notes) {
        this.index = index;
        this.desc = notes;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * Null in gives null out; otherwise, for example, 2 is looked up in _values, where eshop
     * declares index 2.
     */
    public static OrderTypeEnum valueOf(Integer index) {
        if (index == null) {
            return null;
        }
        return (OrderTypeEnum) IndexedEnumUtil.valueOf(_values, index);
    }
    
}
