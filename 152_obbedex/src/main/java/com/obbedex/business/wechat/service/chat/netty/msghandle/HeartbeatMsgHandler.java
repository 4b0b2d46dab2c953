/*
 * Answers a heartbeat frame by rewriting the same Proto to OP_HEARTBEAT_REPLY with a null body and
 * flushing it back; no authentication is checked.
 */
package com.obbedex.business.wechat.service.chat.netty.msghandle;

import com.obbedex.business.wechat.service.chat.constants.Constants;
import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

import io.netty.channel.Channel;

public class HeartbeatMsgHandler extends AbstractMsgHandler {

	@Override
	public Integer op() {
		return Constants.OP_HEARTBEAT;
	}

	@Override
	public void action(Channel ch, Proto proto) throws Exception {
		proto.setOperation(Constants.OP_HEARTBEAT_REPLY);
		proto.setBody(null);
		ch.writeAndFlush(proto);
	}
}
