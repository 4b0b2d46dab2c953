package com.obbedex.housekeeping.apps.service.global;

import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;

/**
 * Shared app services: locks, order codes, events, distance checks and messaging.
 */
public interface IGlobalService {

    void init() throws Exception;

    void stop();

    /**
     * Returns an object to synchronize on for a key prefix, so callers using the same prefix
     * serialize.
     */
    Object getLockObj(String prefixkey);

    /**
     * 获取订单编号
     * @return
     */
    String genOrderCode();

    /**
     * 获取Service
     * @param serviceName
     * @param <T>
     * @return
     */
    <T> T getService(Class<?> serviceName);

    /**
     * 发送Event事件
     * @param eventType 事件类型
     * @param async 是否异步
     * @param args 事件数据
     */
    void fire(int eventType, boolean async, Object ... args);

    /**
     * 检查距离
     * @param order
     * @param workerOrderLink
     * @param lat
     * @param lng
     * @param radius
     * @return
     */
    boolean checkDistance(HouseServiceOrderEntity order, HouseWorkerOrderLinkEntity workerOrderLink,
                          Double lat, Double lng, double radius);

    /**
     * Sends a WeChat template message of the given type to a user within a corp.
     */
    void sendWechatTipMsg(WechatTipMsgTypeEnum msgType, String orgUserId, String corpId, WechatTemplateMsg message);

    /**
     * 检查用户是否能预约服务
     * @param orgUser 需要预约的用户
     * @param orderArray 用户下的订单信息
     * @param serviceId 服务ID
     * @return
     */
    ObjMsgResponse checkOrderCanBook(OrgUserEntity orgUser, HouseServiceOrderEntity orderArray,
                                     Long serviceId);

    /**
     * Sends a WeChat red packet of amt to the openId; the result tells whether it went out.
     */
    boolean giveUserWechatRedPk(String mchId, String openId, String appId,
                                      String sendName, Double amt, String wishing, String actName,
                                      String remark, String createAddr);
}
