/*
 * Callback contract for menu-event scripts. An implementation gets the incoming request and the
 * parsed menu event, and returns the response to send back.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.script;

import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.WeixinResponse;

public interface IEventScript {

	WeixinResponse eventCmdExcute(WeixinRequest requestWeixin,
			MenuEventMessage eventMsg);
	
	
	
}
