/*
 * Lists payment methods, each with an index, a short type code and a description, from none (0)
 * through WeChat, cash, wallet, contract and two cmbchina options to WeChat red packets (7).
 * valueOfType looks a method up by its index, not by its type string.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

/**
 *支付方式
 */
public enum PayTypeEnum implements IndexedEnum  {

    none(0,"none","无"),
    PAY_WEIXIN(1,"weixin","微信支付"),
    PAY_CASH(2,"paycash","现金支付"),
    PAY_Wallet(3,"wallet","钱包支付方式"),
    PAY_Contract(4,"contract","合同支付"),
    pay_cmbchina_wechat(5,"cmbchinaWechat","一网通微信支付"),
    pay_cmbchina_card(6,"cmbchinaCard","一网通银行卡支付"),
    pay_redPackets_wechat(7, "redPackets4Wechat", "微信红包")
    ;

    private  Integer index ;
    /**
     * A short code such as "paycash"; no method here looks a constant up by this code.
     */
    private  String    type;
    private  String    message;

    PayTypeEnum(Integer index, String type,String message)
    {
        this.index = index;
        this.type = type;
        this.message = message ;

    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    private static final List<PayTypeEnum>  _values = IndexedEnumUtil.toIndexes(PayTypeEnum.values());

    /**
     * Despite its name, it matches on getIndex rather than on the type code, so valueOfType(2)
     * returns PAY_CASH. A null or unmatched index returns null.
     */
    public static PayTypeEnum valueOfType(Integer intType) {
        if(intType == null)
            return null;
        for (PayTypeEnum value : _values) {
            if (value != null) {
                if (value.getIndex() == intType) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public int getIndex() {
        return index ;
    }
}
