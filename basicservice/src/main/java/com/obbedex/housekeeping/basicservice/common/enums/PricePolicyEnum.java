/*
 * Describes how a price is computed: by home area, by hour, by piece or by product area, each with
 * a unit label and a name. homeArea and pdArea share the square-metre unit and differ only in
 * which area is measured. valueOf scans the cached list for a matching index.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum PricePolicyEnum implements IndexedEnum{
     homeArea(0,   "平方米","房屋面积计算")
    ,hour(1,    "小时","小时计算")
    ,count(2,   "件",    "计件计算")
    ,pdArea(3,  "平方米", "商品面积计算")
    ;

    private Integer index;
    private String perunit;
    private String name;
    private static final List<PricePolicyEnum>  _values = IndexedEnumUtil.toIndexes(PricePolicyEnum.values());

    PricePolicyEnum(   Integer index, String perunit,String name)
    {
        this.index = index;
        this.perunit = perunit;
        this.name = name ;
    }

    public static PricePolicyEnum valueOf(Integer index)
    {
        if(index == null)
            return null;

        for (PricePolicyEnum type : _values) {
            if(type == null)
                continue;
            if(type.getIndex() == index.intValue()){
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the size of the list cached from values(), rather than a fixed count.
     */
    public static int getCount(){
        return _values.size();
    }

    public int getIndex() {
        return index;
    }

    public String getPerunit() {
        return perunit;
    }

    public String getName() {
        return name;
    }
}
