/*
 * Sends a service-order comment prompt as a WeChat template message when this event runs. The
 * constructor only captures the global service, account id, recipient open id, comment URL and
 * order. execute() does the work: it returns early unless both ids are present, builds the message
 * through WechatTmplMsgCreator and hands it to IGlobalService for delivery.
 */
package com.obbedex.housekeeping.webbase.module.wechat.msg;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.msg.WechatTmplMsgCreator;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信模板消息通知: 评论
 */
public class ServiceOrderComment4WebMsg extends IEventMsg {

	protected final static Logger logger = LoggerFactory.getLogger(ServiceOrderComment4WebMsg.class);

	IGlobalService _globalService;
	String _weixinId;
	String _userOpenId;
	String _commentUrl;
	HouseServiceOrderEntity _order;

	public ServiceOrderComment4WebMsg(IGlobalService globalService, String weixinId, String openId, String commentUrl,HouseServiceOrderEntity order) {
		_globalService = globalService;
		_weixinId = weixinId;
		_userOpenId = openId;
		_commentUrl = commentUrl;
		_order = order;
	}

	public void execute() {
		try {
			//如果没绑定微信
			if(StringUtils.isEmpty(_weixinId) ||StringUtils.isEmpty(_userOpenId)) {
				return;
			}
			logger.info("ServiceOrderCommentMsg1 {}", _globalService);
			WechatTemplateMsg msg = WechatTmplMsgCreator.createServiceCommentMsg(_commentUrl,_order);
			_globalService.sendWechatTipMsg(WechatTipMsgTypeEnum.serviceOrderComment, _weixinId, this._userOpenId, msg);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
	}

}
