/*
 * Defines the order value-added types, each pairing an integer index with a description, and maps
 * a stored index back to its constant.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrderValueAddedTypeEnum implements IndexedEnum{
    none(0, "none"),
    modifyBook(1, "用户修改预约时间"),
    ;
    private Integer index;
    private String desc;

    OrderValueAddedTypeEnum(Integer index, String desc) {
        this.index = index;
        this.desc = desc;
    }


    public String getDesc() {
        return desc;
    }

    @Override
    public int getIndex() {
        return index;
    }

    private static final List<OrderValueAddedTypeEnum> _values =
            IndexedEnum.IndexedEnumUtil.toIndexes(OrderValueAddedTypeEnum.values());

    /**
     * Overloads the built-in valueOf(String) and returns null for a null or unmatched index, so
     * valueOf(1) gives modifyBook and valueOf(5) gives null.
     */
    public static OrderValueAddedTypeEnum valueOf(Integer level) {
        if (level == null) {
            return null;
        }
        for (OrderValueAddedTypeEnum ret : _values) {
            // Comparing with == unboxes level, so the null check above must run first.
            if (null != ret && ret.getIndex() == level) {
                return ret;
            }
        }
        return null;
    }
}
