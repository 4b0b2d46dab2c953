/*
 * An event message that, when executed, builds a service-order comment template message from the
 * comment link and the order and sends it to one WeChat user through IGlobalService. The
 * constructor only stores its arguments, and all the work happens in execute.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic.msg;

import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.WechatTmplMsgCreator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务型订单的评价消息
 */
public class ServiceOrderCommentMsg extends IEventMsg {
    protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderCommentMsg.class);
    IGlobalService _globalService;

    String _weixinId;
    String _userOpenId;
    String _commentUrl;

    HouseServiceOrderEntity _order;

    public ServiceOrderCommentMsg(IGlobalService globalService,
            String weixinId,
            String openId,
            String commentUrl,
            HouseServiceOrderEntity order) {
        this._globalService = globalService;
        this._weixinId = weixinId;
        this._userOpenId = openId;
        this._commentUrl = commentUrl;
        this._order = order;
    }

    @Override
    public void execute() {
        logger.info("ServiceOrderCommentMsg");
        try {
            // An empty account or user id ends quietly; sendWechatTipMsg checks these too, but
            // returning here also skips building the message.
            if (StringUtils.isEmpty(_weixinId) ||
                    StringUtils.isEmpty(_userOpenId)) {
                return;
            }

            // The template id is not set here; sendWechatTipMsg looks it up for the
            // serviceOrderComment type and adds it.
            WechatTemplateMsg msg = WechatTmplMsgCreator.createServiceCommentMsg(_commentUrl, _order);
            // 发送微信消息
            _globalService.sendWechatTipMsg(WechatTipMsgTypeEnum.serviceOrderComment, this._weixinId,
                    this._userOpenId, msg);
        } catch (Exception e) {
            // Exceptions are caught and logged here, so execute never throws to whatever runs it.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }
}
