/*
 * Carries a service order view together with WeChat Pay signing info in one object, so an endpoint
 * can return the order and the data to start its payment at once; the getters and setters do no
 * checks.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;

public class PayMustModifyBookTimeVO {

    WechatHouseServiceOrderVO serviceOrderVO;

    WXPaySignInfo paySignInfo;

    public WechatHouseServiceOrderVO getServiceOrderVO() {
        return serviceOrderVO;
    }

    public void setServiceOrderVO(WechatHouseServiceOrderVO serviceOrderVO) {
        this.serviceOrderVO = serviceOrderVO;
    }

    public WXPaySignInfo getPaySignInfo() {
        return paySignInfo;
    }

    public void setPaySignInfo(WXPaySignInfo paySignInfo) {
        this.paySignInfo = paySignInfo;
    }
}
