/*
 * Enumerates recurrence periods: daily, weekly, monthly, yearly, and monthly by week (4). valueOf
 * scans the cached list for a matching index, and getDesc exposes the label.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum TimePeriodEnum  implements IndexedEnum{
    day(0,"每天"),
    week(1,"每周"),
    month(2,"每月"),
    year(3,"每年"),
    month4Week(4,"每月周方式"),
    ;
    private Integer index;
    private String desc;
    private static final List<TimePeriodEnum>  _values = IndexedEnumUtil.toIndexes(TimePeriodEnum.values());

    TimePeriodEnum(Integer index, String desc)
    {
        this.index = index;
        this.desc = desc;
    }

    /**
     * A null argument, or an index that no constant has such as 5, returns null.
     */
    public static TimePeriodEnum valueOf(Integer index)
    {
        if(index == null)
            return null;

        for (TimePeriodEnum type : _values) {
            if(type == null)
                continue;
            if(type.getIndex() == index.intValue()){
                return type;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }
}
