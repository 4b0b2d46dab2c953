/*
 * Holds the process-wide message dispatcher and asynchronous I/O service, built once by init and
 * handed out through static getters that return null until init has run. init builds a dispatcher
 * on the main processor singleton with IoOperMsg registered to a named queue processor, then wraps
 * it in the I/O service. It then initialises corp info, starts the dispatcher, and only last
 * publishes this instance for getSelf. It also exposes named loggers.
 */
package com.obbedex.housekeeping.wechat.service.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供kernel层的管理入口，包括各组服务，目前只提供Self管理自己
 *
 */
@Singleton
public class GlobalServiceImpl {

	protected static final org.slf4j.Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);

	/**
	 * Assigned as the final step of init, so it stays null if any earlier step throws.
	 */
	private static GlobalServiceImpl _ins = null;
	public static final Logger TestLogger = getLogger("app.test");
	public static final Logger ErrorLogger = getLogger("app.error");
	public static final Logger MsgLogger = getLogger("app.msg");
	public static final Logger KAFKALogger = getLogger("app.KAFKA");
	public static final Logger ProfileLogger = getLogger("app.profile");
	
	// 消息服务
	private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher = null;
	/**
	 * Static, so a second init call replaces the dispatcher and I/O service for every caller.
	 */
	private static IIoOperServ _ioOperationServ = null;
	
	@Inject
	IWechatService _wechatLogic;
	
	@Inject
	ICorpInfoService _corpInfoService;
	@Inject
	@CloudStorage
	protected INameResourceService<IStorageProcesser> _fileStorageProcess;
	
	
	@Inject
	GlobalServiceImpl() {
	}
	 
	
	private static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
	
	
	public void init() throws Exception{
		// The dispatcher must exist first because the I/O service is constructed around it.
		msgDispatcher = buildMessageProcessor();
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
		loadModuleFun();
		// Corp data is initialised before the dispatcher starts, so processing begins only after
		// it has loaded.
		_corpInfoService.init();
		start();
		_ins = this;
	}

 
	private void loadModuleFun(){
		
	}
	
	private void start() throws Exception {
		msgDispatcher.start();
	}
	 
	
	public IWechatService getWebchatLogic(){
		return _wechatLogic;
	}
	
	public static GlobalServiceImpl getSelf () {
		return _ins;
	}

	public static IIoOperServ getIoOperationService() {
		return _ioOperationServ;
	}

	/**
	 * Returned through the IMsgProcessor interface, so callers cannot reach dispatcher-specific
	 * methods; null before init.
	 */
	public static IMsgProcessor getMsgDispatcher () {
		return msgDispatcher;
	}
	
	
	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		// Messages of class IoOperMsg are routed to this queue processor, named
		// "Game-IotMsgProcessor".
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("Game-IotMsgProcessor"));
		return msgDispatcher;
	}
	
	 
}
