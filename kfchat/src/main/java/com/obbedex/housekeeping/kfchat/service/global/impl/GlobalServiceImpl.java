/*
 * Sets up kfchat's message handling. init builds a GameMsgDispatcher over
 * MainMsgProcessor.theInstance(), wraps it in an AsyncIoOperServImpl, and only then starts it.
 * Both are kept in static fields, so every instance shares them and each init call replaces them.
 */
package com.obbedex.housekeeping.kfchat.service.global.impl;

import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.kfchat.service.global.IGlobalService;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalServiceImpl implements IGlobalService {
	protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);
	// 消息服务
	private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher = null;
	/**
	 * Static like the dispatcher, and null until init has run.
	 */
	private static IIoOperServ _ioOperationServ = null;

	@Override
	public void init() throws Exception {
		msgDispatcher = buildMessageProcessor();
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
		msgDispatcher.start();
		logger.info("service init");
	}

	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		// Registered per message class, so IoOperMsg work and IEventMsg messages go to separate
		// named queues.
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("IO-IotMsgProcessor"));
		msgDispatcher.registerMessageProcessor(IEventMsg.class, new QueueMsgProcessor("Game-IotMsgProcessor"));
		return msgDispatcher;
	}
}
