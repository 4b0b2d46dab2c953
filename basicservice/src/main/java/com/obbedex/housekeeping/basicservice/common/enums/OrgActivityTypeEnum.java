/*
 * Enumerates organisation activity kinds, such as lotteries, gifts, discounts, points, tickets,
 * coupons and special offers, indexed 0 to 8. valueOf finds a constant by scanning the cached list
 * for a matching index.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrgActivityTypeEnum implements IndexedEnum{
    none(0,"无"),
    self(1,"自定义活动,自定义活动页面"),
    luckdraw(2,"抽奖"),
    giveGift(3,"送赠品"),
    discount(4,"打折"),
    givePoints(5,"送积分"),
    giveTicket(6,"送电子票"),
    giveCoupon(7,"送优惠券"),
    preferential(8,"特惠"),
    ;





    private Integer index;
    private String desc;
    private static final List<OrgActivityTypeEnum>  _values = IndexedEnumUtil.toIndexes(OrgActivityTypeEnum.values());

    OrgActivityTypeEnum(   Integer index, String desc)
    {
        this.index = index;
        this.desc = desc;
    }

    /**
     * index.intValue() is only called after the null check, so a null argument returns null
     * instead of failing on unboxing; an unknown index such as 9 also gives null.
     */
    public static OrgActivityTypeEnum valueOf(Integer index)
    {
        if(index == null)
            return null;

        for (OrgActivityTypeEnum type : _values) {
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
