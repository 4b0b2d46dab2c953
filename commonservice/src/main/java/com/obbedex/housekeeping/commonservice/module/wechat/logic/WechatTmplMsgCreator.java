/*
 * Builds the WeChat template message that asks a user to review a completed house-service order,
 * combining the caller's link, fixed greeting and closing text, and two fields read from the
 * order.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.logic;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Map;

/**
 * 类描述：微信模板消息创建类
 */
public class WechatTmplMsgCreator {

    /**
     * 描述：构造服务评论模板消息
     */
    public static WechatTemplateMsg createServiceCommentMsg(String commentUrl, HouseServiceOrderEntity order) {
        WechatTemplateMsg message = new WechatTemplateMsg();

        message.setUrl(commentUrl);
        message.setHead("亲爱的用户，您好！您的预约服务已完成。");
        message.setTail("点击详情，请您评价此次服务。");

        Map<String, String> itemMap = Maps.newHashMap();
        message.setItemMap(itemMap);
        // The order must not be null; keyword1 holds the goods name and keyword2 the booking time
        // as formatted by TimeUtils.formatYMDHMTime.
        itemMap.put("keyword1", order.getGoodsName());
        itemMap.put("keyword2", TimeUtils.formatYMDHMTime(order.getBookTime()));

        return message;
    }


}
