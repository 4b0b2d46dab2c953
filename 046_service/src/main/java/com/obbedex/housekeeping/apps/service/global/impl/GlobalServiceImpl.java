/*
 * Builds and runs the message dispatcher, with separate queue processors for IO messages and event
 * messages. It registers the injected services with the event manager and in a static lookup map,
 * and it offers order codes, lock objects per key, event firing, distance checks and WeChat
 * template messages. init() must run before fire with isAsync true and before the static getters,
 * because it sets the static dispatcher and the IO service. stop() drains and stops the queue
 * processors. The static fields are shared by every instance, so a second init() replaces them.
 */
package com.obbedex.housekeeping.apps.service.global.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.service.event.OrderEventImpl;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.commonservice.common.constants.WechatTipMsgTypeEnum;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatTipTmplMsgLinkService;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.dal.db.DaoFactory;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;
import com.obbedex.mycommon.service.ServiceEnrty;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class GlobalServiceImpl implements IGlobalService {
	protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);

	/**
	 * Loggers looked up by category name rather than by class; MsgLogger receives the
	 * missing-coordinate errors from checkDistance.
	 */
	public final static Logger TestLogger = getLogger("app.test");
	public final static Logger ErrorLogger = getLogger("app.error");
	public final static Logger MsgLogger = getLogger("app.msg");
	public final static Logger KAFKALogger = getLogger("app.KAFKA");
	public final static Logger ProfileLogger = getLogger("app.profile");

	/**
	 * These are set by init() and read through the static getters, and they are null until init()
	 * runs.
	 */
	private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;
	private static IIoOperServ _ioOperationServ;
	private static QueueMsgProcessor _ioMsgProcessor;
	private static QueueMsgProcessor _eventMsgProcessor;

	@Inject
	private IScheduleService _scheduleService;

	@Inject
	private ZerocCenterRPCClient _zerocCenterRPCService;

	@Inject
	IEventMgrService _eventMgr;

	@Inject
	IOrgService _orgService;

	@Inject
	IWechatEshopLogic _wechatEshopLogic;

	@Inject
	Injector _injector;

	@Inject
	DaoFactory _daoFactory;

	/**
	 * Holds one lock object per key for getLockObj, created the first time that key is asked for.
	 */
	Map<String, Object> _lockMap = Maps.newConcurrentMap();

	@Inject
	@Named("DAL.ENTITY.CLASS.SET")
	private Set<Class> entityClassSet;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;

	@Inject
	IWechatService _wechatLogic;

	@Inject
	IWechatTipTmplMsgLinkService _tipWechatMsgLinkLogic;

	@Inject
	OrderEventImpl _orderEventServer;

	/**
	 * Maps the class name reported by each ServiceEnrty to its instance. It is static, so every
	 * instance shares it, and initEvent fills it.
	 */
	static volatile Map<String, Object> _regService = new ConcurrentHashMap<String, Object>(256);

	private static Logger getLogger(String name) {
		Assert.notNull(name);
		return LoggerFactory.getLogger(name);
	}

	/**
	 * Each unnamed binding from ServiceEnrty is registered twice: with the event manager under the
	 * runtime class name of its instance, and in _regService under the class name of the entry.
	 * Named bindings are still created by getInstance before they are skipped. OrderEventImpl is
	 * registered explicitly, and initialising the event manager with the application package
	 * prefix comes last.
	 */
	public void initEvent() throws Exception {
		Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
		for (ServiceEnrty entry : allServices) {
			Object instance = _injector.getInstance(entry.getGuiceKey());
			if (entry.getAnnotatedName() != null) {
				continue;
			}
			_eventMgr.registerService(instance.getClass().getName(), instance);
			_regService.put(entry.getClassName(), instance);
		}

		_eventMgr.registerService(OrderEventImpl.class.getName(), _orderEventServer);
		_eventMgr.initEvent("com.obbedex.housekeeping.apps");
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getService(Class<?> classZ) {
		// The lookup uses classZ.getName(), so it finds a service only when that name equals the
		// ServiceEnrty class name it was stored under, and returns null otherwise. Because the
		// cast is unchecked, a wrong T shows up as a ClassCastException at the caller.
		return (T) _regService.get(classZ.getName());
	}

	@Inject
	GlobalServiceImpl() {
	}

	@Override
	public void init() throws Exception {

		// The dispatcher must exist before AsyncIoOperServImpl, which receives it, and it is
		// started only at the end by start().
		msgDispatcher = buildMessageProcessor();
		_ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);

		initEvent();
		SqlMapProvider.setEntityClassSet(entityClassSet);
		_wechatEshopLogic.init();

		start();
	}

	@Override
	public Object getLockObj(String key) {
		Preconditions.checkArgument(key != null);
		synchronized (this) {
			Object obj = _lockMap.get(key);
			if (obj == null) {
				obj = new Object();
				_lockMap.put(key, obj);
			}
			return obj;
		}
	}

	private void start() throws Exception {
		msgDispatcher.start();
	}

	@Override
	public void stop() {
		_ioOperationServ.stop();
		IMsgProcessor processor = msgDispatcher.getMainProcessor();
		stopMsgProcess(processor);
		stopMsgProcess(_ioMsgProcessor);
		stopMsgProcess(_eventMsgProcessor);
		try {
			Thread.sleep(8000L);
		} catch (Exception e) {
		}
	}

	// 等待队列清空，最多约 600 秒
	void stopMsgProcess(IMsgProcessor processor) {
		try {

			// Each loop polls once a second and tick counts the sleeps, so a queue that never
			// empties is waited on for roughly total seconds before the processor is stopped
			// anyway.
			int total = 600;
			int tick = 0;
			// For both queue types the method waits for the queue to drain, then stops the
			// processor.
			if (processor instanceof MainMsgProcessor) {
				while (true) {
					int quelen = ((MainMsgProcessor) processor).getQueueLength();
					if (quelen < 1)
						break;
					tick++;
					Thread.sleep(1000);
					if (tick > total) {
						break;
					}
				}
			}

			// The counter is reset so that the second loop gets its own full wait.
			tick = 0;
			if (processor instanceof QueueMsgProcessor) {
				while (true) {
					int quelen = ((QueueMsgProcessor) processor).getQueueLength();
					if (quelen < 1)
						break;
					tick++;
					Thread.sleep(1000);
					if (tick > total) {
						break;
					}
				}
			}
			// This runs after the wait even if the queue never drained. An exception raised
			// earlier, including an interrupt during a sleep, skips this call and is only logged.
			processor.stop();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static IIoOperServ getIoOperationService() {
		return _ioOperationServ;
	}

	public static IMsgProcessor getMsgDispatcher() {
		return msgDispatcher;
	}

	/**
	 * Wraps the MainMsgProcessor singleton and registers two queue processors by message type:
	 * IoOperMsg goes to the IO processor and IEventMsg to the event processor. It also stores both
	 * processors in the static fields that stop() later drains.
	 */
	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		_ioMsgProcessor = new QueueMsgProcessor("business-IotMsgProcessor");
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, _ioMsgProcessor);
		_eventMsgProcessor = new QueueMsgProcessor("event-IotMsgProcessor");
		msgDispatcher.registerMessageProcessor(IEventMsg.class, _eventMsgProcessor);

		return msgDispatcher;
	}

	private static volatile ExecutorService exService = null;

	/**
	 * Creates one fixed pool on first use, sized to the processor count; for example, 8 available
	 * processors give 8 threads. The volatile field and the second null check inside the class
	 * lock let callers arriving at the same time share a single pool.
	 */
	public static Executor getExecutor() {
		if (exService == null) {
			synchronized (GlobalServiceImpl.class) {
				if (exService == null) {
					Runtime runtime = Runtime.getRuntime();
					int nrOfProcessors = runtime.availableProcessors();
					logger.info("Executor number:" + nrOfProcessors);
					exService = Executors.newFixedThreadPool(nrOfProcessors);
				}
			}
		}
		return exService;
	}

	@Override
	public String genOrderCode() {
		// Missing config keys fall back to datacenter 1 and worker 5. getInstance takes the worker
		// id first, and the numeric id is returned as a decimal string.
		String datacenter = _conf.getOrDefault("global.workid.datacenter", "1");
		String worker = _conf.getOrDefault("global.workid.worker", "5");
		String orderCode = IdWorkerUtil.getInstance(worker, datacenter).nextId() + "";
		return orderCode;
	}

	@Override
	public void fire(final int key, boolean isAsync, final Object... params) {
		// With isAsync false, the event manager runs the listeners on the calling thread before
		// fire returns.
		if (!isAsync) {
			_eventMgr.fire(key, params);
			return;
		}
		// The async path wraps the call in an IEventMsg, which the dispatcher routes to the event
		// processor registered in buildMessageProcessor. The params array is captured by
		// reference, so changes to its objects made before the message runs are seen.
		IEventMsg msg = new IEventMsg() {
			@Override
			public void execute() {
				_eventMgr.fire(key, params);
			}
		};
		getMsgDispatcher().put(msg);
	}

	@Override
	public boolean checkDistance(HouseServiceOrderEntity orderEntity, HouseWorkerOrderLinkEntity houswWorkerLinkOrder, Double lat, Double lng, double distance) {
		// Every early return passes the check: missing input, a worker who has not yet arrived, or
		// a customer without valid coordinates. Only a false result from
		// HomeKeepingUtils.checkDistance makes this method return false.
		if (orderEntity == null || houswWorkerLinkOrder == null || lat == null || lng == null) {// 参数不全，直接通过
			return true;
		}
		// 未到达状态直接通过
		if (houswWorkerLinkOrder.getWorkState() != null && houswWorkerLinkOrder.getWorkState() == HouseWorkStateEnum.notCome.getIndex()) {
			return true;
		}

		// A customer without valid stored coordinates is logged to MsgLogger with name, phone and
		// address, and then the check passes.
		if (!HomeKeepingUtils.isValidLatLng(orderEntity.getCustomerLat(), orderEntity.getCustomerLng())) {
			MsgLogger.error("客户{} {} 地址:{}{}{} 没有经纬度", orderEntity.getCustomerName(), orderEntity.getCustomerTelephone(), orderEntity.getCustomerDistrict(), orderEntity.getCustomerCommunity(), orderEntity.getCustomerAddress());
			return true;
		}

		// The limit is the distance argument. Coordinates are scaled by GeoUtils.SCALE and rounded
		// to match the stored customer values.
		if (HomeKeepingUtils.checkDistance(Math.round(lat * GeoUtils.SCALE), Math.round(lng * GeoUtils.SCALE), orderEntity.getCustomerLat(), orderEntity.getCustomerLng(), distance)) {
			return true;
		}

		return false;
	}

	@Override
	public void sendWechatTipMsg(WechatTipMsgTypeEnum type, String weixinid, String openid, WechatTemplateMsg wechatMsg) {
		try {
			if (type == null || StringUtils.isEmpty(weixinid) || StringUtils.isEmpty(openid) || wechatMsg == null) {
				return;
			}
			String templateId = getTmplId(type.getName(), weixinid);
			if (StringUtils.isEmpty(templateId)) {
				logger.error("{} {} 找不到模版消息ID", type.name(), weixinid);
				return;
			}
			wechatMsg.setTemplateId(templateId);
			String msg = JSONUtil.obj2Json(wechatMsg);
			boolean response = sendWechatTemplateMsg(weixinid, openid, msg);
			if (!response) {
				logger.error("发送微信消息失败:{}", msg);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	String getTmplId(String tipType, String weixinId) {
		String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
		return templateId;
	}

	public boolean sendWechatTemplateMsg(String weixinid, String openId, String msgJson) throws Exception {
		// The message goes through the component account, looked up with a null argument, on
		// behalf of the target weixinid. A null account or response throws NullPointerException
		// here, which sendWechatTipMsg catches.
		WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);
		WechatResponse resp = _wechatLogic.sendWechatTemplateMsg(componnetWeixin.getWeixinId(), weixinid, openId, msgJson);
		if (resp.isOK()) {
			return true;
		}
		return false;
	}

}
