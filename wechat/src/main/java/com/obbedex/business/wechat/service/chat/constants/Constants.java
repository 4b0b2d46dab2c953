/*
 * Shared chat protocol codes, in which each reply code is its request code plus one (auth 1 to 2,
 * heartbeat 3 to 4, message 5 to 6). It also holds the channel attribute key and the package that
 * ChatMsgOperation scans for handlers.
 */
package com.obbedex.business.wechat.service.chat.constants;

import io.netty.util.AttributeKey;

public class Constants {
	public static final int OP_AUTH = 1;
	public static final int OP_AUTH_REPLY = 2;
	public static final int OP_HEARTBEAT = 3;
	public static final int OP_HEARTBEAT_REPLY = 4;
	public static final int OP_MESSAGE = 5;
	public static final int OP_MESSAGE_REPLY = 6;
	
	public static final AttributeKey<String> KEY_USER_ID = AttributeKey.valueOf("key");
	public static final String CHAT_SCAN_PACKAGE = "com.obbedex.business.wechat.service.chat.netty.operation";
}
