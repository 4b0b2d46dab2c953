/*
 * Lists the actions taken on a user's wealth, each with an index and a description. A list built
 * once from values() lets valueOf(Integer) map a stored index back to its constant.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum  UserWealthDoTypeEnum implements IndexedEnum{
    none(0,"无操作"),
    give(1,"赠送"),
    get(2,"领取"),
    buy(3,"购买"),
    deductible(4,"抵扣"),
    cancel(5,"取消"),
    recharge(6,"充值"),
    use(7,"使用")
    ;

    private Integer index;
    private String desc;

    private static final List<UserWealthDoTypeEnum> _values = IndexedEnumUtil.toIndexes(UserWealthDoTypeEnum.values());

    UserWealthDoTypeEnum(Integer index, String desc) {
        this.index = index;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public static UserWealthDoTypeEnum valueOf(Integer index) {
        // Returns null for a null index instead of unboxing it, which would throw.
        if(index==null) return null;
        return IndexedEnumUtil.valueOf(_values,index);
    }

    @Override
    public int getIndex() {
        // Unboxes the Integer field; every constant passes a literal, so it is never null.
        return this.index;
    }
}
