/*
 * Static factories that build WechatTemplateMsg values for template notifications. Each one
 * creates a new message and sets a head text. Some also set a tail text and a link URL. It then
 * fills a new HashMap with keyword1, keyword2 and so on, taken from an order, a contract or
 * strings the caller passes in. No state is kept between calls.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.msg;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Map;

public class WechatTmplMsgCreator {

    /**
     * 评价提醒信息
     * 
     * @param commentUrl
     * @param order
     * @return
     */
    public static WechatTemplateMsg createServiceCommentMsg(String commentUrl,
            HouseServiceOrderEntity order) {
        // The head and tail are fixed Chinese texts. keyword1 is the goods name and keyword2 is
        // the order's book time, formatted by TimeUtils.formatYMDHMTime.
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(commentUrl);
        msg.setHead("亲爱的用户，您好！您的预约服务已完成。");
        msg.setTail("点击详情，请您评价此次服务。");
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getGoodsName());
        itemMap.put("keyword2",
                TimeUtils.formatYMDHMTime(order.getBookTime()));
        return msg;
    }

    /**
     * 新员工绑定提醒
     * 
     * @param userNickName
     * @return
     */
    public static WechatTemplateMsg createMsg4UserBindSalesman(
            String userNickName) {
        // No URL or tail is set, so the message has only the head and a single keyword holding the
        // nickname.
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setHead("亲,有用户绑定");
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", userNickName);
        return msg;
    }

    /**
     * 服务订单提醒
     * 
     * @param orderDetailUrl
     * @param order
     * @param remindTime
     * @param headMsg
     * @param tailMsg
     * @return
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder2(
            String orderDetailUrl, HouseServiceOrderEntity order,
            String remindTime, String headMsg, String tailMsg) {
        // The caller supplies the head and tail. Keywords are the customer name, the goods name
        // and the remindTime string, which is passed through as given without formatting.
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(orderDetailUrl);
        msg.setHead(headMsg);
        msg.setTail(tailMsg);
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getCustomerName());
        itemMap.put("keyword2", order.getGoodsName());
        itemMap.put("keyword3", remindTime);
        return msg;
    }

    /**
     * 服务订单提醒
     * 
     * @param orderDetailUrl
     * @param order
     * @param remindTime
     * @param headMsg
     * @param tailMsg
     * @return
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder21(
            String orderDetailUrl, HouseServiceOrderEntity order,
            String remindTime, String headMsg, String tailMsg) {
        // Same inputs as createRemindMsg4ServicOrder2 but with the customer name left out, so the
        // remind time moves up to keyword2.
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(orderDetailUrl);
        msg.setHead(headMsg);
        msg.setTail(tailMsg);
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getGoodsName());
        itemMap.put("keyword2", remindTime);
        return msg;
    }

    /**
     * 服务订单合同待签约提醒
     * 
     * @param orderDetailUrl
     * @param contractInfo
     * @param orgUser
     * @param headMsg
     * @param tailMsg
     * @return
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder4(
            String orderDetailUrl, ContractInfoEntity contractInfo,
            OrgUserEntity orgUser, String headMsg, String tailMsg) {
        // No URL is set on this message. The keywords are the contract code and its start and end
        // times, each formatted by TimeUtils.formatYMDHMTime.
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setHead(headMsg);
        msg.setTail(tailMsg);
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", contractInfo.getCode());
        itemMap.put("keyword2",
                TimeUtils.formatYMDHMTime(contractInfo.getStartTime()));
        itemMap.put("keyword3",
                TimeUtils.formatYMDHMTime(contractInfo.getEndTime()));

        return msg;
    }

    /**
     * 服务订单提醒（未预约）
     * 
     * @param orderDetailUrl
     * @param order
     * @param headMsg
     * @param tailMsg
     * @return
     */
    public static WechatTemplateMsg createRemindMsg4ServicOrder3(
            String orderDetailUrl, HouseServiceOrderEntity order,
            String headMsg, String tailMsg) {
        String remindTime = TimeUtils.formatYMDHMTime(order.getBookTime());
        WechatTemplateMsg msg = new WechatTemplateMsg();
        msg.setUrl(orderDetailUrl);
        msg.setHead(headMsg);
        msg.setTail(tailMsg);
        Map<String, String> itemMap = Maps.newHashMap();
        msg.setItemMap(itemMap);
        itemMap.put("keyword1", order.getCustomerName());
        itemMap.put("keyword2", order.getGoodsName());
        // keyword3 holds a fixed Chinese label in place of a time, so this message carries no time
        // field.
        itemMap.put("keyword3", "未预约");
        return msg;
    }
}
