/*
 * Accepts link messages and answers every one with the shared empty response, so the sender gets
 * no reply and nothing else is done with the message.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.LinkMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class LinkMessageHandler extends MessageHandlerAdapter<LinkMessage> {

	@Override
	public WeixinResponse doHandle0(WeixinRequest weixinRequest,
			LinkMessage linkMessage) {
		return BlankResponse.global;
	}

}
