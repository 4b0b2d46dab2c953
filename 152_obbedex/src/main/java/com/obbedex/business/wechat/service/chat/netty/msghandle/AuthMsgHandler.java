/*
 * Answers an authentication frame. The injected IAuthService checks the frame for this server id,
 * and the string it returns is stored on the channel through setKey. The same Proto object is then
 * sent back as the reply with its body cleared. A ConnectionAuthException from auth skips both
 * setKey and the reply.
 */
package com.obbedex.business.wechat.service.chat.netty.msghandle;

import com.google.inject.Inject;
import com.obbedex.business.wechat.service.chat.constants.Constants;
import com.obbedex.business.wechat.service.chat.logic.IAuthService;
import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class AuthMsgHandler extends AbstractMsgHandler {
	private final Logger logger = LoggerFactory.getLogger(AuthMsgHandler.class);

	@Value("${server.id}")
	private int serverId;

	@Inject
	private IAuthService authService;

	@Override
	public Integer op() {
		return Constants.OP_AUTH;
	}

	@Override
	public void action(Channel ch, Proto proto) throws Exception {
		setKey(ch, authService.auth(serverId, proto));

		proto.setOperation(Constants.OP_AUTH_REPLY);
		proto.setBody(null);
		ch.writeAndFlush(proto);
		logger.debug("auth ok");
	}
}
