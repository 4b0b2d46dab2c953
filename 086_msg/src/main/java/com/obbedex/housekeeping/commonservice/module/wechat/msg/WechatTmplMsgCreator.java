/*
 * Builds WeChat template messages for house-service orders: a request to review a finished
 * service, a reminder to set a booking time, and a reminder of the booked time. Each static method
 * fills a new message with the given link, head and tail text, and a keyword map taken from the
 * order.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.msg;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WechatTmplMsgCreator {
    public static WechatTemplateMsg createServiceCommentMsg(String commentUrl,HouseServiceOrderEntity order) {
        String url=commentUrl;
        WechatTemplateMsg msg=new WechatTemplateMsg();
        msg.setUrl(url);
        msg.setHead("亲爱的用户，您好！您的预约服务已完成。");
        msg.setTail("点击详情，请您评价此次服务。");

        Map<String, String> itemMap=Maps.newHashMap();
        msg.setItemMap(itemMap);
        // This message fills only two keyword slots: the goods name and the booked time.
        itemMap.put("keyword1", order.getGoodsName());
        itemMap.put("keyword2", TimeUtils.formatYMDHMTime(order.getBookTime()));
        return msg;
    }

    public static WechatTemplateMsg createRemindMsg4ServicOrder1(String orderDetailUrl,HouseServiceOrderEntity order) {
        String url=orderDetailUrl;
        // The time is formatted once so the head and keyword3 show the same text; keyword3 also
        // gets a suffix marking it as the intention time.
        String remindTime = TimeUtils.formatYMDHMTime(order.getIntentionTime());
        WechatTemplateMsg msg=new WechatTemplateMsg();
        msg.setUrl(url);
        msg.setHead("亲爱的用户，您好！本次服务的意向时间为:"+remindTime);
        msg.setTail("点击详情，请您设置预约时间。");

        Map<String, String> itemMap=Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getCustomerName());//客户姓名
        itemMap.put("keyword2", order.getGoodsName());//预约项目
        itemMap.put("keyword3", remindTime+"(意向时间)");
        return msg;
    }

    public static WechatTemplateMsg createRemindMsg4ServicOrder2(String orderDetailUrl, String hotTel,HouseServiceOrderEntity order) {
        String url=orderDetailUrl;
        // Unlike the previous reminder, this one uses the booked time, not the intention time.
        String remindTime = TimeUtils.formatYMDHMTime(order.getBookTime());
        WechatTemplateMsg msg=new WechatTemplateMsg();
        msg.setUrl(url);
        msg.setHead("亲爱的用户，您好！您预约的服务时间为:"+remindTime);
        // A null or empty hotline leaves the number out of the tail. A hotline made only of
        // whitespace still counts as not empty and is appended.
        if(StringUtils.isNotEmpty(hotTel)){
            msg.setTail("记得家里留人,客服电话:"+hotTel);
        }else{
            msg.setTail("记得家里留人");
        }

        Map<String, String> itemMap=Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getCustomerName());//客户姓名
        itemMap.put("keyword2", order.getGoodsName());//预约项目
        itemMap.put("keyword3", remindTime);
        return msg;
    }
}
