/*
 * Provides the web layer's shared services. It builds and starts a message dispatcher around the
 * MainMsgProcessor singleton, which routes IoOperMsg and IEventMsg messages to two queue
 * processors. It exposes that dispatcher and an asynchronous I/O service wrapping it through
 * static getters, which return null until init has run. It forwards entity, order-code, booking
 * and red-packet calls to a remote RPC client, and the RPC-backed calls log failures and return
 * false, null, an empty list or a local fallback instead of throwing. Per-key lock objects, a
 * lazily built thread pool, file upload and WeChat template messages complete it.
 */
package com.obbedex.housekeeping.webbase.service.common.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webbase.module.order.vo.ScheduleBookInfoVO;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWechatTipTmplMsgLinkDBLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalServiceImpl implements IGlobalService {
	
	/**
	 * Loggers are looked up by category name rather than by class, so each category can be
	 * configured separately in the logging setup.
	 */
	public static final Logger 	TestLogger = getLogger("app.test");
	
	public static final Logger 	ErrorLogger = getLogger("app.error");
	
	public static final Logger 	MsgLogger   = getLogger("app.msg"); 
	
	public static final Logger	KAFKALogger = getLogger("app.KAFKA"); 
	
	public static final Logger	ProfileLogger = getLogger("app.profile");
	
	protected static final Logger 	logger = LoggerFactory.getLogger(GlobalServiceImpl.class);
	
	/**
	 * Static, so all instances share it; it is set by init and read by the static getters.
	 */
	private static GameMsgDispatcher<MainMsgProcessor>  msgDispatcher;

	/**
	 * Assigned inside buildMessageProcessor and kept so that stop can wait for its queue to drain.
	 */
	private static QueueMsgProcessor _ioMsgProcessor;
	
	private static QueueMsgProcessor _eventMsgProcessor;
	
	/**
	 * Created in init, so getLockObj hits a null map if it is called before init.
	 */
	Map<String, Object> _lockMap;
	
	@Inject
	IWechat4WebLogic _wechatLogic;
	
    /**
     * Wraps msgDispatcher and is static so that getIoOperationService works without an instance.
     */
    private static IIoOperServ 	_ioOperationServ;  //异步写服务器 
	
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;
	
	@Inject
	ZerocCenterRPCClient  _zerocCenterClient;

	@Inject
	@CloudStorage
	protected INameResourceService<IStorageProcesser> _fileStorageProcess;

	
//---------------解耦injector start------
	@Inject
	Injector	_injector;
	
	@Inject
	IEventMgrService _eventMgr;
	
	@Inject
	IWechatTipTmplMsgLinkDBLogic _tipWechatMsgLinkLogic;
	
	@Inject
	GlobalServiceImpl(){
		
	}
	
	@Override
	public void init() throws Exception{
		_lockMap = Maps.newConcurrentMap();
		
		msgDispatcher = buildMessageProcessor();
		
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher); 
		
		start();
		
	}
	
	@Override
	public void stop(){

		
		_ioOperationServ.stop();
		
		IMsgProcessor processor = msgDispatcher.getMainProcessor();

		
		stopMsgProcess(processor);
		
		stopMsgProcess(_ioMsgProcessor);
		
		stopMsgProcess(_eventMsgProcessor);
		
		try {
			Thread.sleep(6000);
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * For a QueueMsgProcessor or MainMsgProcessor it checks the queue length once per second and
	 * returns as soon as it is zero, giving up after 601 checks because the loop runs while
	 * tick<=600. Any other processor type is stopped directly, and exceptions, including an
	 * interrupted sleep, are logged.
	 */
	void stopMsgProcess(IMsgProcessor processor) {
		
		if(processor==null) {
			return;
		}
		
		try {
			int total = 600;
			int tick = 0;
			if(processor instanceof QueueMsgProcessor) {
				
				do {
					tick++;
					int quelen =  ((QueueMsgProcessor)processor).getQueueLength(); 
					if(quelen<1) {
						break;
					}
					Thread.sleep(1000);
					
				}while(tick<=total);
				
			}else {
				
				tick = 0;
				if(processor instanceof MainMsgProcessor) {
					
					do {
						tick++;
						int quelen =  ((MainMsgProcessor)processor).getQueueLength(); 
						if(quelen<1) {
							break;
						}
						Thread.sleep(1000);
						
					}while(tick<=total);
					
				}else {
					
					processor.stop();
					
				}
				
			}
		} catch (Exception e) {
			
			logger.error(e.getMessage(),e);
		}
		
	}


	
	@Override
	public Object getLockObj(String key){
		
		Preconditions.checkArgument(key!=null);
		
		Object o;
		synchronized (this) {
			o = _lockMap.get(key);
			if(o==null) {
				o = new Object();
				_lockMap.put(key, o);
			}
		}
		return o;
	}
	
	private static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}

	private void start() 	throws Exception 
	{
		msgDispatcher.start();
	}
	
	public static IIoOperServ getIoOperationService( ) {
		return _ioOperationServ;
	}
	
	public static IMsgProcessor getMsgDispatcher() {
		return msgDispatcher;
	}
	
	/**
	 *  不同的消息处理器绑定
	 */
	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor(){
		
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance()) ;
		
		_ioMsgProcessor = new QueueMsgProcessor("IO-IotMsgProcessor");
		
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, _ioMsgProcessor);
		
		_eventMsgProcessor = new QueueMsgProcessor("IEventMsg-IotMsgProcessor");
		
		msgDispatcher.registerMessageProcessor(IEventMsg.class, _eventMsgProcessor);
		
		
		return msgDispatcher;
	}
	
	
	
	
	/**
	 * volatile is needed for the double-checked locking in getExecutor, so no thread sees a partly
	 * built pool.
	 */
	private static volatile ExecutorService  exService =  null;

	/**
	 * Lazily creates one fixed pool sized at twice the available processors, so 4 processors give
	 * 8 threads. The second null check inside the lock stops two first callers from each building
	 * a pool.
	 */
	public static Executor getExecutor() {
		
		if(exService==null) {
			synchronized (GlobalServiceImpl.class) {
				if(exService==null) {
					Runtime rt=Runtime.getRuntime();
					int nrOfProcessors =rt.availableProcessors() * 2 ;
					logger.info("Executor number:" + nrOfProcessors);
					exService = Executors.newFixedThreadPool(nrOfProcessors);
				}
			}
		}
		
		return exService;
	}

	@Override
	public String uploadFileFile(byte[] data)  throws Exception{
		
		if(data==null) {
			return null;
		}
		
		IStorageProcesser upyunProcessor = CloudStorageModule.getCacheService(_fileStorageProcess, "upyun");
		
		String filetype = ".jpg";
		
		return  upyunProcessor.uploadFile(IdGen.uuid()+filetype, data);
		
	}

	@Override
	public String genOrderCode() {
		
		String order = "";

		
		try {
			order = _zerocCenterClient.getRPC().genOrderCode();
			return order;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			
			String worker = _conf.getOrDefault("global.workid.worker", "1");
			String datacenter = _conf.getOrDefault("global.workid.datacenter", "1");
			
			String orderCode = IdWorkerUtil.getInstance(worker,datacenter).nextId()+"";
			return orderCode;
		}
	}

	@Override
	public void cleanCache(IEntity entity) {

				
		try {
			_zerocCenterClient.getRPC().cleanCache(entity.getClass().getName(), JSONUtil.obj2Json(entity));
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
	}

	/**
	 * This and the following entity methods pass straight through to the RPC client. A failure is
	 * logged and becomes false or null, so callers can't tell it apart from a remote false or
	 * null.
	 */
	@Override
	public boolean updateEntity(String className,String entityJson) {
			
		try {
			return  _zerocCenterClient.getRPC().updateEntity(className, entityJson);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return false;
		}
	}

	@Override
	public boolean delEntity(String className, long id) {
		
		try {
			return  _zerocCenterClient.getRPC().delEntity(className, id);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return false;
		}
		
	}

	@Override
	public String addEntity(String className, String entityJson) {
		
		try {
			return  _zerocCenterClient.getRPC().addEntity(className, entityJson);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}

	@Override
	public String getEntity(long id, String className) {
		
		try {
			return  _zerocCenterClient.getRPC().getEntity(id, className);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
		
	}

	@Override
	public String getEntityByIndex(String subkey, String className, String entityJson) {
		
		try {
			return  _zerocCenterClient.getRPC().getEntityByIndex(subkey, className, entityJson);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
		
	}

	@Override
	public void sendWechatTipMsg(WechatTipMsgTypeEnum type, String weixinid, String openid, WechatTemplateMsg wechatMsg) {
		
		try {
			
			if(type==null || StringUtils.isEmpty(weixinid) || StringUtils.isEmpty(openid) || wechatMsg==null) {
				return;
			}

			String templateId = getTmplId(type.getName(), weixinid);
			
			if(StringUtils.isEmpty(templateId)) {
				logger.error("模版消息创建失败，可能与配置有关系:"+ weixinid);
				return;
			}
			
			wechatMsg.setTemplateId(templateId);
			
			String msg = JSONUtil.obj2Json(wechatMsg);
			
			boolean response =  sendWechatTemplateMsg(weixinid, openid, msg);
			
			if(!response) {
				logger.error("发送微信消息失败:{}",msg);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	String getTmplId(String tipType, String weixinId) {
		
		String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		return templateId;
	}

	/**
	 * Sends through the component account's WeChat id together with the target account id and
	 * returns resp.isOK(). Unlike sendWechatTipMsg, it lets exceptions reach the caller.
	 */
	public boolean sendWechatTemplateMsg(String weixinid, String openId, String msgJson) 
			throws Exception{
		
		WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount();
		
		WechatResponse resp =  _wechatLogic.sendWechatTemplateMsg(componnetWeixin.getWeixinId(), weixinid, openId, msgJson);
		
		if(resp.isOK()){
			return true;
		}else{
			return false;
		}
		
	}

	@Override
	public void onBooked4ServiceOrder(Long corpId, String code) {

		try {
			_zerocCenterClient.getBookServicePrx().onBooked4ServiceOrderAsync(corpId, code);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	@Override
	public void onCancelBook4ServiceOrder(Long corpId, String code, Long oldBookTime) {

		try {
			Long bookTime = oldBookTime;
			// A null value or one below 1000 is treated as invalid and sent as 0, so 500 becomes 0
			// while 5000 passes unchanged.
			if(oldBookTime==null || oldBookTime < 1000) {//异常时间检测
				bookTime = 0L;
			}
			_zerocCenterClient.getBookServicePrx().onCancelBook4ServiceOrderAsync(corpId, code, bookTime);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
	}

	@Override
	public void resetBookScheduleInfo(Long orgId, Integer orgType) {
		
		try {

			// Missing ids make this a no-op instead of a remote call.
			if(orgId==null || orgType==null) {
				return;
			}
			
			_zerocCenterClient.getBookServicePrx().resetBookScheduleInfoAsync(orgId, orgType);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
	}

	@Override
	public List<ScheduleBookInfoVO> getBookScheduleInfoList(Long orgId, Integer orgType, Long bookTime) {
		
		try {
			if(orgId==null || orgType==null || bookTime==null) {
				return Lists.newArrayList();
			}
			
			// Queries one whole day: bookTime is widened to that day's start and end through
			// TimeUtils, so any time within the same day gives the same result.
			ScheduleBookInfo4ICE[] bookInfo4ICEList = _zerocCenterClient.getBookServicePrx().getbookSceduleJobInfo(orgId,orgType, TimeUtils.getBeginOfDay(bookTime), TimeUtils.getTodayEnd(bookTime));
			if(bookInfo4ICEList==null) {
				return Lists.newArrayList();
			}
			
			List<ScheduleBookInfoVO> volist = Lists.newArrayList();
			// Each ICE record is wrapped in a view object, keeping the order the service returned.
			for(ScheduleBookInfo4ICE info : bookInfo4ICEList) {
				ScheduleBookInfoVO vo = new ScheduleBookInfoVO(info);
				volist.add(vo);
			}
			return volist;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
		// Reached only after an exception; every failure path returns a new empty list, never
		// null.
		return Lists.newArrayList();
	}

	@Override
	public boolean giveUserWechatRedPk(String wechatAppId, String userOpenId, String tradeNo, String sendName,
			Double money, String wishing, String clientIp, String actName, String remark) {
		
		try {
			// A failed remote call is logged and reported as false, the same result as a refused
			// red packet.
			return  _zerocCenterClient.getRPC().giveUserWechatRedPk(wechatAppId, userOpenId, tradeNo, sendName, money, wishing, clientIp, actName, remark);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return false;
	}
	
}
