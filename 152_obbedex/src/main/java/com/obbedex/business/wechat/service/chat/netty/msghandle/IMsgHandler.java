/*
 * Contract that each chat handler implements: op() gives the code it serves, and action()
 * processes a frame on its channel.
 */
package com.obbedex.business.wechat.service.chat.netty.msghandle;

import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

import io.netty.channel.Channel;

/**
 * 消息分发Handler
 */
public interface IMsgHandler {

	Integer op();

	void action(Channel ch, Proto msg) throws Exception;
}
