/*
 * Contract for authenticating a chat connection on a given server, returning a string that
 * AuthMsgHandler stores on the channel, and for ending a user's session.
 */
package com.obbedex.business.wechat.service.chat.logic;

import com.obbedex.business.wechat.service.chat.exception.ConnectionAuthException;
import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

public interface IAuthService {
	String auth(int serverId, Proto proto) throws ConnectionAuthException;

	boolean quit(int serverId, String formUserId);
}
