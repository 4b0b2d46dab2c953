/*
 * Enumerates value-added actions attached to an order: none, a user changing a service order's
 * booking time, and a WeChat red packet reward for booking through WeChat. valueOf resolves an
 * index by scanning the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrderValueAddedTypeEnum  implements IndexedEnum{
         none(0, "none")
        ,modifyBookTime4ServiceOrder(1,"用户修改服务订单的预约时间")
        ,redPackets4bookFromWechat(2,"用户通过微信预约订单所获得的奖励:微信红包")
   ;
    private Integer index;
    private String desc;


    OrderValueAddedTypeEnum(Integer index ,String desc )
    {
        this.index = index;
        this.desc  = desc ;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int getIndex() {
        return index;
    }

    private static final List<OrderValueAddedTypeEnum>  _values = IndexedEnumUtil.toIndexes(OrderValueAddedTypeEnum.values());

    /**
     * A null or unmatched index yields null; for example, valueOf(2) returns
     * redPackets4bookFromWechat and valueOf(3) returns null.
     */
    public static OrderValueAddedTypeEnum valueOf(Integer level)
    {
        if(level == null)
            return null;

        for (OrderValueAddedTypeEnum type : _values) {
            if (type != null) {
                if (type.getIndex() == level) {
                    return type;
                }
            }
        }
        return null;
    }
}
