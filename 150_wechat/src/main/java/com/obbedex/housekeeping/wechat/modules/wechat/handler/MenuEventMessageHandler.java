/*
 * Answers WeChat menu events: if the event is addressed to the literal account id, it replies with
 * a text made of the event type followed by "from_callback", and otherwise it returns the
 * library's shared blank response. The request-based doHandle and the typed doHandle0 apply the
 * same rule. The only difference is that doHandle casts the generic message to a menu event.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理菜单事件的消息
 *
 */
public class MenuEventMessageHandler extends MessageHandlerAdapter<MenuEventMessage> {

	protected static final org.slf4j.Logger logger = LoggerFactory.getLogger(MenuEventMessageHandler.class);
 
	@Inject
	IWechatService _wechatLogic;
 
	/**
	 * equals is called on the received recipient name, so a message with a null recipient throws a
	 * NullPointerException rather than getting a blank reply.
	 */
	public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
		if(message.getToUserName().equals("YOUR_WECHAT_ACCOUNT_ID"))
		{
			// The cast is reached only when the recipient matches; a non-menu message sent there
			// fails with ClassCastException.
			return new TextResponse(((MenuEventMessage)message).getEventType() + "from_callback");
		}

		return BlankResponse.global;
	}

	@Override
	public WeixinResponse doHandle0(MenuEventMessage message) {
		if(message.getToUserName().equals("YOUR_WECHAT_ACCOUNT_ID"))
		{
			// No separator is added, so an event type printing as "click" yields the text
			// "clickfrom_callback".
			return new TextResponse(message.getEventType() + "from_callback");
		}

		return BlankResponse.global;
	}
	
}
