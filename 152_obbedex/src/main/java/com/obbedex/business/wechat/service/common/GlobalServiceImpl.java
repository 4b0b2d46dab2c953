/*
 * Process-wide holder for the message dispatcher, the asynchronous I/O service built on it, named
 * loggers and a cache of module function records. init must run once at startup. It builds the
 * dispatcher, wraps it in AsyncIoOperServImpl, loads modules, initialises corp info, starts the
 * dispatcher and only then publishes the instance. Until that last step getSelf returns null, and
 * the static accessors return null until init begins.
 */
package com.obbedex.business.wechat.service.common;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.walnut.basicservice.module.fun.entity.ModuleFunctionEntity;
import com.obbedex.walnut.basicservice.module.fun.service.IModuleFunctionService;
import com.obbedex.walnut.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局使用
 *
 */
@Singleton
public class GlobalServiceImpl {
	protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);

	private static GlobalServiceImpl _ins = null;

	/**
	 * Named loggers, so logging configuration can route output per category.
	 */
	public static final Logger TestLogger = GlobalServiceImpl.getLogger("app.test");
	public static final Logger ErrorLogger = GlobalServiceImpl.getLogger("app.error");
	public static final Logger MsgLogger = GlobalServiceImpl.getLogger("app.msg");
	public static final Logger KAFKALogger = GlobalServiceImpl.getLogger("app.KAFKA");
	public static final Logger ProfileLogger = GlobalServiceImpl.getLogger("app.profile");

	/**
	 * Static so that callers without the injected instance, such as WechatUserHandleImpl, can
	 * reach them; each init call replaces them.
	 */
	private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;
	private static IIoOperServ _ioOperationServ;

	private static Logger getLogger(String name) {
		Logger logger = LoggerFactory.getLogger(name);
		return logger;
	}
	
	@Inject
    IWechatLogic _wechatLogic;
	@Inject
	IModuleFunctionService _modulefunService;
	@Inject
	ICorpInfoService _corpInfoService;
	
	/**
	 * Keyed by module name; a later entry with the same name replaces the earlier one.
	 */
	private Map<String, ModuleFunctionEntity> _moduleMap = Maps.newConcurrentMap();
	
	@Inject
    GlobalServiceImpl() {
    }

	/**
	 * 启动时调用
	 */
	public void init() throws Exception {
		msgDispatcher = buildMessageProcessor();
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher); 
		
		//  加载模块功能数据
		loadModuleFun();
		_corpInfoService.init();
		
		// 最后启动
		this.start();
		
		// Assigned last, so an exception in any earlier step leaves getSelf returning its previous
		// value.
		_ins = this;
	}

	private void loadModuleFun(){
		try {
			List<ModuleFunctionEntity> list = _modulefunService.getModuleList();
			// A null or empty list leaves the map empty, and any exception is logged and swallowed
			// so that startup continues.
			if(list == null || list.size()<1){
				return;
			}
			for(ModuleFunctionEntity module : list){
				_moduleMap.put(module.getModuleName(), module);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	private void start() throws Exception {
		msgDispatcher.start();
	}
	
	public IWechatLogic getWebchatLogic() {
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

	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		// Registers a dedicated QueueMsgProcessor for IoOperMsg messages, alongside the
		// MainMsgProcessor given to the constructor.
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("Game-IotMsgProcessor"));
		return msgDispatcher;
	}
	
	public ModuleFunctionEntity getModule(String name){
		
		return _moduleMap.get(name);
	}
}
