/*
 * Lists the auxiliary actions taken on an order, each with a numeric index and a note. A list
 * built once from values() lets valueOf(int) map a stored index back to its constant.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

//订单--辅助状态
public enum  OrderDoTypeEnum implements IndexedEnum{
    None(0,"无"),
    pay(1,"支付"),
    courier(2,"物流服务中"),
    userSign(3,"用户签收"),
    cancel(4,"用户取消"),
    reqCancle(5,"用户申请取消"),
    auditCancle(6,"取消审核"),
    refundMoney(7,"退钱"),
    refundTicket(8,"退还电子票"),
    refundCoupon(9,"退还优惠券"),
    changeShop(10,"订单更换门店")
    ;

    /**
     * Built during class initialization, after every constant exists, so valueOf(int) can read it.
     */
    private static final List<OrderDoTypeEnum> _values = IndexedEnumUtil.toIndexes(OrderDoTypeEnum.values());
    private Integer index;
    private String notes;

    OrderDoTypeEnum(Integer index,String notes) {
        this.index = index;
        this.notes = notes;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * Overloads the implicit valueOf(String). It takes a primitive int, so a null index cannot
     * reach it.
     */
    public static OrderDoTypeEnum valueOf(int index){
        return IndexedEnumUtil.valueOf(_values,index);
    }
}
