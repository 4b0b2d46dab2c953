/*
 * Lists the work states with integer codes and labels. valueOf(Integer) returns null for a null
 * code and otherwise looks the state up in a list that IndexedEnumUtil builds once from values().
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum workStateTypeEnum implements IndexedEnum {

    none(0,"下岗-其实就是删除"),
    work(1,"1⃣️上班"),
    offline(2,"下班"),
    servicing(3,"服务中"),
    leave(4,"以请假");

    private Integer index;

    private String name;



    workStateTypeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * This list is built while the class initializes, after the constants exist.
     */
    private static final List<workStateTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());
    public static workStateTypeEnum valueOf(Integer index) {
        if(index == null) return null;
        return IndexedEnum.IndexedEnumUtil.valueOf(_values, index);
    }


}
