/*
 * Lists the stages of a work order: new (0), waiting, accepted, in service and finished, plus
 * cancelled, refused, discarded and pre-dispatched at 5 to 8. Index lookups go through a list
 * cached from values() and IndexedEnumUtil.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *工单流程
 */
public enum Order4ProgressEnum implements IndexedEnum {
    none(0,"新建"),
    wait_sure(1,"订单待接单[预约中...]"),
    sured(2,"已经接单,订单待服务,eg:配送中."),
    working(3,"订单服务中"),
    finished(4,"订单完成"),
    cancel(5,"订单已经取消"),
    refuse(6,"订单已经拒绝"),
    discarded(7,"订单已经废弃"),
    preDispatch(8,"预派单")
    ;

    private static final List<Order4ProgressEnum>  _values = IndexedEnumUtil.toIndexes(Order4ProgressEnum.values());

    private int index;
    private String message;

    Order4ProgressEnum(int index,String message)
    {
        this.index = index;
        this.message = message;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null index returns null before the delegate is called, so the Integer is never unboxed
     * while null.
     */
    public static Order4ProgressEnum valueOf(Integer index)
    {
        if(index == null)
            return null;
        return IndexedEnumUtil.valueOf(_values, index);
    }
}
