/*
 * Declares the app-wide service for startup, order-code generation, service lookup by class, tip
 * and WeChat template messages, and a check of whether a position is close enough to a customer's
 * address.
 */
package com.obbedex.housekeeping.apps.service.global;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;

public interface IGlobalService {

    /**
     * In the implementation, init builds and starts the message dispatcher and fills the registry
     * used by getService, so it must run before either is used.
     */
    void init() throws Exception;

    /**
     * 生成订单编码
     * @return
     */
    String genOrderCode();

    <T> T getService(Class<?> classZ);

    void sendTipMsg(String tilte, String msg, long orgId, int orgType, int level, int msgType);

    /**
     * 判断当前位置与家政员签到的距离，如果在允许范围内返回true ，否则返回false
     *
     * @param orderEntity
     * @param houswWorkerLinkOrder
     * @param lat
     * @param lng
     * @param distance
     * @return
     */
    boolean checkDistance(HouseServiceOrderEntity orderEntity, HouseWorkerOrderLinkEntity houswWorkerLinkOrder,
                         Double lat, Double lng, double distance);

    void sendWechatTipMsg(WechatTipMsgTypeEnum type, String weixinid, String openid, WechatTemplateMsg wechatMsg);

}
