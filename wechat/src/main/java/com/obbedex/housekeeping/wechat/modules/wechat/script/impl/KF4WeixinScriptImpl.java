/*
 * Handles a menu event registered under "kf". CmdExcute builds the reply, and eventCmdExcute wraps
 * it so that any exception becomes a busy, try-later text reply instead of propagating.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.script.impl;

import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IEventScript;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KF4WeixinScriptImpl implements IEventScript {

	public static final String _NAME = "kf";

	private static final Logger logger = LoggerFactory.getLogger(KF4WeixinScriptImpl.class);

	@Inject
	IWechatService _wechatLogic;

	private WeixinResponse CmdExcute(WeixinRequest request, MenuEventMessage message) throws Exception {

		// Returns the library's shared blank response instance rather than building a new one.
		return BlankResponse.global;
	}

	@Override
	public WeixinResponse eventCmdExcute(WeixinRequest request, MenuEventMessage message) {

		try {
			return CmdExcute(request, message);
		} catch (Exception e) {
			// The exception goes to both stderr and the log before the fallback text is returned.
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			return new TextResponse("目前忙，稍后为您服务，谢谢!");
		}
	}

}
