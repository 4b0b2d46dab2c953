/*
 * Message types, each with a numeric index and a display label; getIndex exposes the level field,
 * which runs 0 to 6 in declaration order.
 */
package com.obbedex.housekeeping.basicservice.module.msg.constant;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

//消息类型
public enum MsgTypeEnum implements IndexedEnum {
    none(0, "普通"),//普通
    newOrder(1, "新订单"),//新订单
    hastenOrder(2, "催单"),//客户催单
    order_dispatch_timeout(3, "订单未派单超时"),//订单未派单超时
    curier_dispatch_timeout(4, "快递员未派送超时"),//快递员未派送超时
    curier_finish_order_timeout(5, "快递员未完成派送超时"),
    curier_finish_huidan_timeout(6, "快递员未完成回单（结单）超时"),
    ;

    private Integer level;
    private String name;

    private MsgTypeEnum(int level, String name) {
        this.level = level;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return level;
    }

    public String getName() {
        return name;
    }

    /**
     * Built once when the enum class initialises, from all seven constants via
     * IndexedEnumUtil.toIndexes.
     */
    private static final List<MsgTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(MsgTypeEnum.values());
}
