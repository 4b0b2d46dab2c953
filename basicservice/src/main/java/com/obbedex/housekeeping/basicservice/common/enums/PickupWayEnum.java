/*
 * Lists where goods are picked up: no pickup for virtual items (0), micro warehouse, shop,
 * user-defined, or company (4). valueOf scans the cached list for the constant whose index
 * matches.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum PickupWayEnum  implements IndexedEnum{
      virtual( 0,"无需取货，虚拟商品")
    ,storehouse(1, "微仓取货")
    ,shop(2,"门店取货")
    ,myself(3,"自定义取货")
    ,corp(4,"公司取货")
    ;


    private Integer index;
    private String desc;
    private static final List<PickupWayEnum>  _values = IndexedEnumUtil.toIndexes(PickupWayEnum.values());

    PickupWayEnum(   Integer index, String desc)
    {
        this.index = index;
        this.desc = desc;
    }

    /**
     * A null argument, or an index no constant has such as 5, gives null.
     */
    public static PickupWayEnum valueOf(Integer index)
    {
        if(index == null)
            return null;

        for (PickupWayEnum type : _values) {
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
}
