/*
 * Groups an OrgEshopOrderVO, a WXPaySignInfo, a CmbPay4RespData and a couponDiscountMoney amount
 * into one bean with a getter and setter per field. Nothing links the fields to each other: each
 * is set on its own, and any left unset reads as null.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.data.cmbpay.rsp.CmbPay4RespData;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;

public class PayOrderRespVO {

    /**
     * These fields have package access, so code in this package can read or write them without
     * going through the accessors.
     */
    OrgEshopOrderVO orderVO;
    WXPaySignInfo paySignInfo;
    CmbPay4RespData cmbPayInfo;
    Long couponDiscountMoney;

    public OrgEshopOrderVO getOrderVO() {
        return orderVO;
    }

    public void setOrderVO(OrgEshopOrderVO orderVO) {
        this.orderVO = orderVO;
    }

    public WXPaySignInfo getPaySignInfo() {
        return paySignInfo;
    }

    public void setPaySignInfo(WXPaySignInfo paySignInfo) {
        this.paySignInfo = paySignInfo;
    }

    public CmbPay4RespData getCmbPayInfo() {
        return cmbPayInfo;
    }

    public void setCmbPayInfo(CmbPay4RespData cmbPayInfo) {
        this.cmbPayInfo = cmbPayInfo;
    }

    public Long getCouponDiscountMoney() {
        return couponDiscountMoney;
    }

    public void setCouponDiscountMoney(Long couponDiscountMoney) {
        this.couponDiscountMoney = couponDiscountMoney;
    }
}
