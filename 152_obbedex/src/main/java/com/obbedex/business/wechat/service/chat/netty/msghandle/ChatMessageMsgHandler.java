/*
 * Handles a chat message frame. After checkAuth confirms the channel is logged in, the frame goes
 * to IMsgService.receive, and the same Proto is sent back with the reply code and no body.
 */
package com.obbedex.business.wechat.service.chat.netty.msghandle;

import com.google.inject.Inject;
import com.obbedex.business.wechat.service.chat.constants.Constants;
import com.obbedex.business.wechat.service.chat.logic.IMsgService;
import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageMsgHandler extends AbstractMsgHandler {
	private final Logger logger = LoggerFactory.getLogger(ChatMessageMsgHandler.class);

	@Inject
	private IMsgService msgService;

	@Override
	public Integer op() {
		return Constants.OP_MESSAGE;
	}

	/**
	 * 消息分发
	 */
	@Override
	public void action(Channel ch, Proto proto) throws Exception {
		// 如果没有登录则提示登录
		checkAuth(ch);

		msgService.receive(proto);

		// Reuses the incoming object, so fields other than operation and body carry over into the
		// reply.
		proto.setOperation(Constants.OP_MESSAGE_REPLY);
		proto.setBody(null);
		ch.writeAndFlush(proto);
	}
}
