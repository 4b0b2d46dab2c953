/*
 * Accepts menu scan events and answers every one with the shared empty response, so the user gets
 * no reply and nothing else is done with the scan.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuScanEventMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class MenuScanEventMessageHandler extends
		MessageHandlerAdapter<MenuScanEventMessage> {

	@Override
	public WeixinResponse doHandle0(WeixinRequest weixinRequest,
			MenuScanEventMessage menuScanEventMessage) {
		return BlankResponse.global;
	}

}
