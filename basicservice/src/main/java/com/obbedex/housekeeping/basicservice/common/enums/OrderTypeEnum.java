/*
 * Classifies orders by index (service, house worker, e-commerce, WeChat payment, contract, WeChat
 * red packets) and derives that index from an order object's runtime class. Index lookups delegate
 * to IndexedEnumUtil over a cached list, while getType inspects the entity with instanceof checks.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum OrderTypeEnum implements IndexedEnum {
    service(0,     "服务订单"),
    houseworker(1,"家政工订单"),
    eshop(2,       "电商订单"),
    wehatPay(3,    "微信支付订单.微信本身的订单")
    ,contract(4,    "合同")
    ,wechatRedPackets(5,    "微信红包的订单")
    ;


    private static final List<OrderTypeEnum>  _values = IndexedEnumUtil.toIndexes(OrderTypeEnum.values());

    private Integer    index;
    private String    desc;

    OrderTypeEnum(   Integer index, String desc)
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

    public static OrderTypeEnum valueOf(Integer index)
    {
        if(index == null)
            return null;
        return IndexedEnumUtil.valueOf(_values,index);
    }

    /**
     * Only three order classes map: HouseServiceOrderEntity gives 0, HouseWorkerOrderLinkEntity
     * gives 1 and OrgElectricalOrderEntity gives 2, so the other three constants are never
     * returned. A null order or an object of any other class makes Guava's checkArgument throw
     * IllegalArgumentException.
     */
    public static int getType(OrderInfoEntity order){
        Preconditions.checkArgument(order != null);
        if(order instanceof HouseServiceOrderEntity)
            return service.getIndex();
        else if(order instanceof HouseWorkerOrderLinkEntity)
            return houseworker.getIndex();
        else if(order instanceof OrgElectricalOrderEntity)
            return eshop.getIndex();

        Preconditions.checkArgument(false);
        // Never reached, because checkArgument(false) always throws; the line only lets the method
        // compile.
        return -1;
    }

}
