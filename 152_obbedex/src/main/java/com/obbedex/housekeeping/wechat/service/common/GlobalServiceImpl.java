/*
 * Holds process-wide services for the wechat module: named static loggers, a lazily built shared
 * thread pool, and a message dispatcher with an async IO service that init creates. Guice builds
 * the single instance and injects the wechat and corp info services. init must then be called
 * once. After that, the static getters return the dispatcher, the IO service and the instance
 * itself, and before init finishes they return null.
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

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GlobalServiceImpl {

	protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);
	
	private static GlobalServiceImpl _ins = null;

	public static final Logger TestLogger = getLogger("app.test");

	public static final Logger ErrorLogger = getLogger("app.error");
	
	public static final Logger MsgLogger = getLogger("app.msg");
	
	public static final Logger KAFKALogger = getLogger("app.KAFKA");
	
	public static final Logger ProfileLogger = getLogger("app.profile");
	
	private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;

	private static IIoOperServ _ioOperationServ;
	
	@Inject
	IWechatService _wechatLogic;

	@Inject
	ICorpInfoService _corpInfoService;

	@Inject
	GlobalServiceImpl() {

	}

	/**
	 * Volatile so that the unsynchronized first check in getExecutor sees a fully built pool that
	 * another thread published.
	 */
	private volatile static ExecutorService exService = null;
	/**
	 * Double-checked locking creates the pool once: threads racing on the first call wait on the
	 * class lock, and only the first one builds it. The size is the CPU count at that moment, so 8
	 * processors give 8 threads.
	 */
	public static Executor getExecutor() {
		if (exService == null) {
			synchronized(GlobalServiceImpl.class){
				if (exService == null) {
					Runtime runtime = Runtime.getRuntime();
					int nrOfProcessors = runtime.availableProcessors(); //自动获取服务器cpu个数
					logger.info("Executor number:" + nrOfProcessors);
					exService = Executors.newFixedThreadPool(nrOfProcessors);
				}
			}
		}
		return exService;
	}

	@Inject
	@CloudStorage
	protected INameResourceService<IStorageProcesser> _fileStorageProcess;

	
	private static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}

	/**
	 * Order matters: the IO service wraps the dispatcher, so it is built second. The dispatcher is
	 * started only after the corp info service has initialised.
	 */
	public void init() throws Exception {
		msgDispatcher = buildMessageProcessor();
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
		
		
		loadModuleFun();
		_corpInfoService.init();
		start();
		// Assigned last, so getSelf stays null if any earlier step throws.
		_ins = this;
	}
	
	private  void loadModuleFun() {
	}
	
	private void start() throws Exception {
		msgDispatcher.start();
	}
	
	public IWechatService getWebchatLogic(){
		return _wechatLogic;		
	}

	public static GlobalServiceImpl getSelf() {
		return _ins;
	}

	public static IIoOperServ getIoOperationService() {
		return _ioOperationServ;
	}

	public static IMsgProcessor getMsgDispatcher() {
		return msgDispatcher;
	}
	
	
	/**
	 * IoOperMsg messages get their own QueueMsgProcessor, registered here before init calls start.
	 */
	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor(){
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		msgDispatcher.registerMessageProcessor(IoOperMsg.class,new QueueMsgProcessor("Game-IotMsgProcessor"));
		return msgDispatcher;
	}


}
