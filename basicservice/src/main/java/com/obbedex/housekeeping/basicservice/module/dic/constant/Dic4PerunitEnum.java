/*
 * Lists the product unit-of-measure entries of the productPerunit dictionary, each with a numeric
 * index, its dictionary type and a display name: 0 unknown, 1 barrel, 2 piece.
 */
package com.obbedex.housekeeping.basicservice.module.dic.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum Dic4PerunitEnum implements IndexedEnum {
    none(0,"productPerunit","未知"),
    barrels(1,"productPerunit","桶"),
    number(2,"productPerunit","个");

    private Integer level;
    private String dbtype;
    private String name;

    Dic4PerunitEnum(int index, String type,String name) {
        this.level = index;
        this.dbtype = type;
        this.name = name;
    }

    public int getIndex() {
        return this.level;
    }

    public String getDbtype() {
        return dbtype;
    }

    public String getName() {
        return name;
    }

    /**
     * Filled once at class load from all constants in declaration order.
     */
    private static final List<Dic4PerunitEnum> _values;

    static {
        _values = IndexedEnumUtil.toIndexes(Dic4PerunitEnum.values());
    }
}
