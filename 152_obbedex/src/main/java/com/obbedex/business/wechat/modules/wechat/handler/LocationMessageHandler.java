/*
 * Accepts location messages and answers every one with the shared empty response, so the sender
 * gets no reply and nothing else is done with the location.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.LocationMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class LocationMessageHandler extends
		MessageHandlerAdapter<LocationMessage> {

	@Override
	public WeixinResponse doHandle0(WeixinRequest request,
			LocationMessage message) {
		return BlankResponse.global;
	}

}
