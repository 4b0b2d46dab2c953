/*
 * Lists the two login app types, each with an int index and a display name. valueOf(int) looks a
 * type up by index through IndexedEnumUtil, over a list built once from values() after the
 * constants exist.
 */
package com.obbedex.housekeeping.webbase.common.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 * 登陆用户类型
 */
public enum AppTypeEnum implements IndexedEnum {
    houseworkerApp(1,"家政工app"),
    workerApp(2,"员工app"),;


    private Integer index;


    private String name;

    AppTypeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return name;
    }
    private static final List<AppTypeEnum> _values = IndexedEnumUtil.toIndexes(values());

    public static AppTypeEnum valueOf(int index){
        return IndexedEnumUtil.valueOf(_values, index);
    }
}
