/*
 * Lists the sources a linked record can come from. Each source carries a fixed integer index and a
 * display name, and valueOf(Integer) maps a stored index back to its constant through a lookup
 * list built once from values().
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 关联数据关联数据来源类型
 */
public enum DataFromTypeEnum implements IndexedEnum {
    localSys(0, "本系统"),
    thirdparty(1, "第3方"),
    gomertech(2, "金麦田系统"),
    ;

    private Integer index;
    private String name;

    private DataFromTypeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    private static final List<DataFromTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());

    /**
     * A null index returns null without consulting the lookup list.
     */
    public static DataFromTypeEnum valueOf(Integer index) {
        if (index == null)
            return null;
        return (DataFromTypeEnum) IndexedEnum.IndexedEnumUtil.valueOf(_values,index);
    }
}
