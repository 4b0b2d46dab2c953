/*
 * Maps order payment and refund states to an index starting at 1, a status code string and a
 * description. A state can be resolved from the status code with valueOfName or from the index
 * with valueOf; both scan the cached list.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *订单支付状态枚举
 */
public enum OrderPayStatusEnum  implements IndexedEnum  {

    PAY_NOTPAY(1,"NOTPAY","未支付"),
    PAY_USERPAYING(2,"USERPAYING","用户支付中"),
    PAY_SUCCESS(3,"SUCCESS","支付成功"),
    PAY_FAIL(4,"PAYERROR","支付失败"),
    REFUND_APLY(5,"REFUNDAPLY","申请退款中"),
    REFUND_SUCCESS(6,"REFUNDSUCCESS","申请退款成功"),
    REFUND_FAIL(7,"REFUNDFAIL","申请退款失败")
    ;


    private  Integer    index;
    /**
     * This is the code that valueOfName matches, such as "PAYERROR" for PAY_FAIL, so it can differ
     * from the constant name.
     */
    private  String    status;
    private  String message;

    OrderPayStatusEnum(Integer index,  String status, String message)
    {
        this.index = index;
        this.status = status;
        this.message = message;
    }


    public String getMessage() {
        return this.message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reads _values although it is declared further down; static initialization fills it before
     * any caller can run this method. The comparison is exact, so a null or unknown code gives
     * null.
     */
    public static OrderPayStatusEnum valueOfName(String name) {
        for (OrderPayStatusEnum type : _values) {
            if (type != null) {
                if (type.getStatus().equals(name)) {
                    return type;
                }
            }
        }
        return null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    private static final List<OrderPayStatusEnum>  _values = IndexedEnumUtil.toIndexes(OrderPayStatusEnum.values());

    /**
     * Scans the list instead of delegating; because indexes start at 1, valueOf(0) gives null,
     * while valueOf(3) returns PAY_SUCCESS.
     */
    public static OrderPayStatusEnum valueOf(Integer level)
    {
        if(level == null)
            return null;

        for (OrderPayStatusEnum type : _values) {
            if (type != null) {
                if (type.getIndex() == level) {
                    return type;
                }
            }
        }
        return null;
    }
}
