package com.obbedex.housekeeping.wechat.modules.component.logic;

import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.socket.WeixinMessageTransfer;

/**
 * 消息调度逻辑
 */
public interface IWechatMsgDispatchLogic {

	/** 微信分发处理 */
	public WeixinResponse dispatch(WeixinRequest input, WeixinMessageTransfer retValue);
}
