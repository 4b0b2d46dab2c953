package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;

/**
 * Reply for a pay request, pairing the order view with the WeChat Pay signing data the client
 * needs to start payment.
 */
public class PayOrderRespVO {

    OrgEshopOrderVO orderVO;
    WXPaySignInfo paySignInfo;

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
}
