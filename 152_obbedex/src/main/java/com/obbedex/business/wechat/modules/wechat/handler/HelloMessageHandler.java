/*
 * Text handler that answers a message of "hello", in any letter case, with the text "world". It
 * overrides both canHandle0 and doHandle0 of TextMessageHandler, so matching messages skip the
 * parent's processing. Its weight is one above the parent's.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelloMessageHandler extends TextMessageHandler {
	private final Logger logger = LoggerFactory
			.getLogger(HelloMessageHandler.class);

	@Override
	public boolean canHandle0(WeixinRequest request, TextMessage message) {
		return message.getContent().equalsIgnoreCase("hello");
	}

	@Override
	public WeixinResponse doHandle0(WeixinRequest request, TextMessage message) {
		return new TextResponse("world");
	}

	@Override
	public int weight() {
		return super.weight() + 1;
	}

}
