/*
 * Central application service that builds the message dispatcher with its two queue processors,
 * registers injected services as event listeners, starts and drains the dispatcher, and offers
 * helpers for order codes, event firing, distance checks, WeChat template messages and booking
 * checks. `init` must run before anything else: it fills the static dispatcher, I/O service and
 * processor fields, registers every listener and only then starts the dispatcher. `getService`,
 * the async path of `fire` and the static accessors rely on that state. `stop` stops the I/O
 * service, then drains and stops each processor in turn.
 */
package com.obbedex.housekeeping.apps.service.global.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.bookService.ScheduleBookInfo4ICE;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.sales.logic.SalesmanAppLogic;
import com.obbedex.housekeeping.apps.service.event.OrderEventImpl;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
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
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class GlobalServiceImpl implements IGlobalService {
    protected static final Logger				logger	= LoggerFactory.getLogger(GlobalServiceImpl.class);
    /**
     * Named logging channels kept public and static so other classes can log to the same
     * categories without holding this service.
     */
    public static final org.slf4j.Logger		TestLogger				= getLogger("app.test");
    public static final org.slf4j.Logger		ErrorLogger				= getLogger("app.error");
    public static final org.slf4j.Logger		MsgLogger				= getLogger("app.msg");
    public static final org.slf4j.Logger		KAFKALogger				= getLogger("app.KAFKA");
    public static final org.slf4j.Logger		ProfileLogger				= getLogger("app.profile");


    /**
     * Static, so it is shared by every instance; it is null until `init` calls
     * `buildMessageProcessor`.
     */
    private static GameMsgDispatcher<MainMsgProcessor>				msgDispatcher;

    /**
     * Wraps the dispatcher and is created right after it in `init`; `stop` shuts it down before
     * any processor is drained.
     */
    private static IIoOperServ				_ioOperationServ;

    /**
     * Both queue processors are assigned as a side effect of `buildMessageProcessor` and are
     * drained by `stop`.
     */
    private static QueueMsgProcessor _ioMsgProcessor;
    private static QueueMsgProcessor _eventMsgProcessor;

    @Inject
    private IScheduleService _scheduleService;

    @Inject
    private ZerocCenterRPCClient _zerocCenterRPCService;
    
    
    @Inject
    IEventMgrService	_eventMgr;
    @Inject
    IOrgService	_orgService;
    @Inject
    IWechatEshopLogic   _wechatEshopLogic;
    
    
    @Inject
    Injector _injector;
    
    @Inject
    DaoFactory  _daoFactory;
    
    /**
     * One lock object per key, handed out by `getLockObj`; nothing in this class removes entries,
     * so each distinct key keeps its object for the life of the service.
     */
    Map<String,Object>	_lockMap	= Maps.newConcurrentMap();
    
    
    /**
     * Handed to `SqlMapProvider` during `init`, after event registration.
     */
    @Inject
    @Named("DAL.ENTITY.CLASS.SET")
    private Set<Class> entityClassSet;

    @Inject
    IHouseServiceOrderService   _houseServiceOrderService;

    /**
     * Supplies the worker and datacenter ids that `genOrderCode` feeds to the id generator.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;

    @Inject
    IWechatService _wechatLogic;
    @Inject
    IWechatTipTmplMsgLinkService _tipWechatMsgLinkLogic;
    @Inject
    OrderEventImpl _orderEventServer;
    @Inject
    SalesmanAppLogic _salesmanAppLogic;
    @Inject
    IOrgHolidaysService _holidaysService;

    
    @Inject
    GlobalServiceImpl(){
    }

    
    
 
    
	/**
	 * Rejects a null category name through the assertion before creating the logger.
	 */
	private static Logger getLogger(String name) {
	Assert.notNull(name);
	return LoggerFactory.getLogger(name);
	}
	
	
	/**
	 * Filled only by `initEvent` and keyed by the binding entry's class name, so `getService`
	 * finds only services registered there.
	 */
	static volatile Map<String, Object> _regService = new ConcurrentHashMap<String, Object>(256);

    /**
     * Each service entry is instantiated before the named-binding test, so named bindings are
     * still created even though they are not registered. Each registered instance goes to the
     * event manager under its runtime class name, but into `_regService` under the entry's class
     * name. Lookups through `getService` therefore use the entry's class, which can differ from
     * the implementation class.
     */
    public void initEvent() throws Exception {
        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        for (ServiceEnrty entry : allServices) {
        	Object instance = _injector.getInstance(entry.getGuiceKey());
        	// 带注解名的绑定不注册事件监听
        	if (entry.getAnnotatedName() != null) continue;
        	_eventMgr.registerService(instance.getClass().getName(), instance);
        	_regService.put(entry.getClassName(), instance);
		}
        // These two listeners are registered explicitly by implementation class name before the
        // event manager is initialised.
        _eventMgr.registerService(OrderEventImpl.class.getName(), _orderEventServer);
        _eventMgr.registerService(SalesmanAppLogic.class.getName(), _salesmanAppLogic);
        // Runs last, so that event initialisation sees every listener registered above.
        _eventMgr.initEvent("com.obbedex.housekeeping.apps");
    }

    @SuppressWarnings("unchecked")
	@Override
    public <T> T getService(Class<?> classZ) {
        // Returns null for a class that was never registered or when called before `init`. The
        // unchecked cast means a wrong `T` only fails at the caller's assignment, with a
        // ClassCastException.
        return (T)_regService.get(classZ.getName());
    }

    @Override
    public void init() throws Exception {
        // The dispatcher has to exist before the I/O service that wraps it. `start` comes last, so
        // no queued message is processed before the listeners and the WeChat logic are
        // initialised.
        msgDispatcher = buildMessageProcessor();
        _ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);        
        
        initEvent();
        SqlMapProvider.setEntityClassSet(entityClassSet);
        _wechatEshopLogic.init();
        start();
    }

	@Override
    public Object getLockObj(String key){
        // Synchronising on the service makes the get-then-put a single step. Two threads asking
        // for "order-42" at once therefore receive the same object rather than two different ones.
        Preconditions.checkArgument(key != null);            
        synchronized (this) {
        	Object obj = _lockMap.get(key);
        	if(obj == null){
        		obj = new Object();
        		_lockMap.put(key, obj);
        	}
        	return obj;
		}
    
    }
    

 

    private void start() throws Exception{
    	msgDispatcher.start(); 
    }
   
    @Override
    public void stop() {
    	// Stopping the I/O service first keeps new I/O work from entering the queues. The main,
    	// I/O and event processors are then drained one after another, each with its own time
    	// budget.
    	_ioOperationServ.stop();
    	
		IMsgProcessor processor = msgDispatcher.getMainProcessor();
		stopMsgProcess(processor);
		stopMsgProcess(_ioMsgProcessor);
		stopMsgProcess(_eventMsgProcessor);
		
		try {
			// A fixed 8-second pause after the processors stop; an interruption ends the pause
			// early and is ignored.
			Thread.sleep(8000);
		} catch (Exception e) {
		}
		
    }

    /**
     * Polls the queue length once a second until it reaches zero. `tick` is incremented before
     * each sleep and tested after it, so the wait ends after 601 sleeps (about ten minutes) even
     * if messages remain. The processor is then stopped whether or not it drained. A processor of
     * neither queue type is stopped at once, and an exception skips the stop and is only logged.
     */
    void stopMsgProcess(IMsgProcessor processor){
        try{
            int total = 600;
            int tick = 0;
            if(processor instanceof MainMsgProcessor){
                while (1 ==1){
                    int quelen = ((MainMsgProcessor)processor).getQueueLength();
                    if(quelen <1){
                        break;
                    }                    
                    tick++;
                    Thread.sleep(1000);
                    
                    if(tick > total)
                        break;
                }               
            }
            // Resetting the counter gives the second wait its own full budget, separate from the
            // first.
            tick = 0;
            if(processor instanceof QueueMsgProcessor){
                while (1 ==1){
                    int quelen = ((QueueMsgProcessor)processor).getQueueLength();
                    if(quelen <1){
                        break;
                    }
                    tick++;
                    Thread.sleep(1000);
                    
                    if(tick > total)
                        break;
                }                
            }
            processor.stop();
            
        } catch (Exception e) {
            logger.error(e.getMessage() , e);
        }
        
    }
    
    /**
     * Both static accessors return null until `init` has run.
     */
    public static IIoOperServ getIoOperationService() {
		return _ioOperationServ;
	}

    public static IMsgProcessor getMsgDispatcher() {
		return msgDispatcher;
	}

	/**
	 * The main processor singleton becomes the dispatcher's default, `IoOperMsg` messages go to
	 * the I/O queue and `IEventMsg` messages go to the event queue. This routing is what makes the
	 * async path of `fire` run on the event queue.
	 */
	private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
		GameMsgDispatcher<MainMsgProcessor> msgDispatcher = 
				new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
		_ioMsgProcessor = new QueueMsgProcessor("business-IotMsgProcessor");
		msgDispatcher.registerMessageProcessor(IoOperMsg.class, _ioMsgProcessor);
		
		_eventMsgProcessor = new QueueMsgProcessor("event-IotMsgProcessor");
		msgDispatcher.registerMessageProcessor(IEventMsg.class, _eventMsgProcessor);
		return msgDispatcher;
	}

	/**
	 * Volatile, so the double-checked locking in `getExecutor` publishes a fully built pool to
	 * other threads.
	 */
	private static volatile ExecutorService exService = null;
	
	/**
	 * Builds the pool lazily on first call and sizes it to the processor count, so an 8-core
	 * machine gets 8 threads. Nothing in this class shuts the pool down.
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
        // The config defaults are datacenter "1" and worker "5". The generator takes the worker
        // argument first, and its numeric id is returned as a decimal string.
        String datacenter = _conf.getOrDefault("global.workid.datacenter", "1");
        String worker = _conf.getOrDefault("global.workid.worker", "5");
        String orderCode = IdWorkerUtil.getInstance(worker, datacenter).nextId()+"";
        return orderCode;
    }

    @Override
    public void fire(final int key, boolean isAsync, final Object... params) {
        // The synchronous path runs the listeners on the caller's thread and returns after them.
        // The async path wraps the same call in an `IEventMsg`, which the dispatcher routes to the
        // event queue processor. The key and params are captured by the anonymous message.
        if(!isAsync) { _eventMgr.fire(key, params); return;}
        getMsgDispatcher().put(new IEventMsg() {                
            @Override
            public void execute() {
                _eventMgr.fire(key, params);
            }
       });
    }
    
    @Override
    public boolean checkDistance(HouseServiceOrderEntity orderEntity ,HouseWorkerOrderLinkEntity houswWorkerLinkOrder, Double lat, Double lng ,double distance) {
        // Missing order, link or coordinates count as "within distance", so the check passes
        // instead of blocking the caller.
        if(orderEntity == null || houswWorkerLinkOrder == null || lat == null || lng == null)
            return true;
        // A worker whose state is `notCome` is not held to the distance limit.
        if(houswWorkerLinkOrder.getWorkState() != null && houswWorkerLinkOrder.getWorkState().intValue() == HouseWorkStateEnum.notCome.getIndex()) {
            return true;
        }

        // A customer record without valid coordinates is logged with its name, phone and address,
        // and then passes the check as well.
        if(!HomeKeepingUtils.isValidLatLng(orderEntity.getCustomerLat(), orderEntity.getCustomerLng())) {
            MsgLogger.error("客户{} {} 地址:{}{}{} 没有经纬度", orderEntity.getCustomerName() , orderEntity.getCustomerTelephone() , orderEntity.getCustomerDistrict() , orderEntity.getCustomerCommunity() ,orderEntity.getCustomerAddress() );
            return true;
        }
        
        // The caller's degrees are scaled by GeoUtils.SCALE and rounded to match the stored
        // integer customer coordinates. The limit passed here is the caller's distance.
        if(HomeKeepingUtils.checkDistance(Math.round(lat * GeoUtils.SCALE) ,Math.round(lng * GeoUtils.SCALE) , orderEntity.getCustomerLat() , orderEntity.getCustomerLng(), distance))
            return true;
        else
            return false;
    }

    @Override
    public void sendWechatTipMsg(WechatTipMsgTypeEnum type, String weixinid, String openid, WechatTemplateMsg wechatMsg) {
        try {

            // Incomplete input returns without sending and without logging.
            if(type == null || StringUtils.isEmpty(weixinid) || StringUtils.isEmpty(openid) || wechatMsg == null)
                return;

            // The template is looked up by the type's `getName()` value and the target account id;
            // an empty result is logged and nothing is sent.
            String templateId = getTmplId(type.getName(), weixinid);
            if(StringUtils.isEmpty(templateId)) {
                logger.error("{} {} 找不到模版消息ID", type.name() , weixinid);
                return;
            }
            wechatMsg.setTemplateId(templateId);
            String msg = JSONUtil.obj2Json(wechatMsg);
            // A failed send is logged together with the JSON payload, and any exception is caught
            // and logged. The method returns nothing, so callers cannot tell whether the message
            // was delivered.
            boolean response = sendWechatTemplateMsg(weixinid ,openid , msg);
            if(!response)
                logger.error("发送微信消息失败:{}" , msg);

        } catch (Exception e) {
            logger.error(e.getMessage() , e);
        }
    }
    
    String getTmplId(String tipType ,String weixinId) {
        String templateId = _tipWechatMsgLinkLogic.getTemplateId(tipType ,weixinId);
        return templateId;
    }

    /**
     * 发送微信消息
     * @param openId  微信openId
     * @param msgJson 消息内容
     */
    public boolean sendWechatTemplateMsg(String weixinid, String openId, String msgJson) throws Exception {
        // The component account returned for a null argument is passed as the sending account,
        // alongside the target account, the recipient and the JSON body. The result is whatever
        // `isOK()` reports.
        WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);
        WechatResponse resp = _wechatLogic.sendWechatTemplateMsg(componnetWeixin.getWeixinId() ,weixinid ,openId ,msgJson);
        if(resp.isOK()) {
            return true;
        } else
            return false;
    }

    @Override
    public boolean giveUserWechatRedPk(String wechatAppId, String userOpenId, String tradeNo, String sendName, Double money,
                                       String wishing, String clientIp, String actName, String remark) {
        // Passes every argument unchanged to the central RPC service and returns its result.
        return _zerocCenterRPCService.getRPC().giveUserWechatRedPk(wechatAppId, userOpenId, tradeNo, sendName, money,
                wishing, clientIp, actName, remark);
    }

    @Override
    public ObjMsgResponse checkOrderCanBook(OrgUserEntity orgUser, HouseServiceOrderEntity serviceOrderEntity, Long bookTime) {

        // Returns a response whose code stays untouched when booking is allowed. A failure sets
        // code -1 for time-rule problems, -2 when the 24-hour lead is too short, and -3 or -4 for
        // order-state or capacity problems. Checks run in a fixed order (time given, holidays,
        // order progress, lead time, hour, minute, schedule slot), and the first failure is
        // returned.
        ObjMsgResponse msg = new ObjMsgResponse();

        long timeNow = System.currentTimeMillis();
        // Any value under 1000 ms is treated as "no time chosen".
        if(bookTime == null || bookTime  < 1000) {
            msg.setCode(-1L);
            msg.setMsg("请选定预约时间!");
            return msg;
        }

        /** 检查是否是节假日 */
        OrgHolidaysEntity holidaysEntity =_holidaysService.getholidays(orgUser.getCorpId() ,OrgTypeEnum.corp.getIndex() ,bookTime);
        // A holiday found for the booking time rejects the booking, using the holiday's title plus
        // a suffix, or a default text when the title is empty.
        if(holidaysEntity != null) {
            msg.setCode(-1L);
            String tip = holidaysEntity.getTitle();
            if(StringUtils.isEmpty(tip))
                tip = "国家法定节假日,无法预约";
            else
                tip += " 无法预约";
            msg.setMsg(tip);
            return msg;
        } else {
            // For example, if the org's latest holiday is still in the future and falls two days
            // after the booked time, 2 days is under 3 and the booking is rejected. A booking four
            // days before it passes.
            holidaysEntity = _holidaysService.getLastHolidays(orgUser.getCorpId());
            if(holidaysEntity != null && holidaysEntity.getDayTime() != null && holidaysEntity.getDayTime() > timeNow && holidaysEntity.getDayTime() > bookTime && holidaysEntity.getDayTime() - bookTime < 3 * TimeUnit.DAYS.toMillis(1)) {
                msg.setCode(-1L);
                msg.setMsg("国家法定节假日（法定节假日不提供服务）至少提前3天");
                return msg;
            }
        }

        if(serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
            msg.setCode(-3L);
            msg.setMsg("该服务订单已经完成!");
            return msg;
        }

        if(serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.wait_sure.getIndex()) {
            msg.setCode(-3L);
            msg.setMsg("该服务订单已经预约!");
            return msg;
        }

        if(serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
            msg.setCode(-4L);
            msg.setMsg("该服务订单已经预约!");
            return msg;
        }

        // Only an order still in the `none` progress state can go on to be booked.
        if(serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
            msg.setCode(-3L);
            msg.setMsg("该服务订单无法预约!");
            return msg;
        }
        
        // For example, at 10:00 Monday a booking for 09:00 Tuesday is 23 hours ahead and is
        // rejected with -2.
        if(bookTime - timeNow < TimeUnit.HOURS.toMillis(1) * 24) {
            msg.setCode(-2L);
            msg.setMsg("请提前24小时以上进行预约");
            return msg;
        }

        Calendar _calendar = Calendar.getInstance();
        _calendar.setTimeInMillis(bookTime);
        // The hour is read in the JVM's default time zone, because `Calendar.getInstance()` is
        // used.
        int houseTime = _calendar.get(Calendar.HOUR_OF_DAY);

        // Only the hour is tested, so 21:30 passes while 22:00 and 06:30 are rejected.
        if(houseTime < 7 ||houseTime >21) {
            msg.setCode(-1L);
            msg.setMsg("预约时间应该在7点后21点之前");
            return msg;
        }

        int mini = _calendar.get(Calendar.MINUTE);
        // Only minutes 0 and 30 are accepted; seconds are not checked.
        if(mini % 30 != 0) {
            msg.setCode(-1L);
            msg.setMsg("预约时间不符合要求。必须是30分钟为单位");
            return msg;
        }
        // For example, 14:30 gives 14*60+30 = 870 minutes after midnight, the unit the schedule
        // slots use.
        int dayStartTime = houseTime * 60 + mini;  //距离当天0点时间(分钟)

        // Fetches the org's booking slots from the start to the end of the booked day.
        ScheduleBookInfo4ICE[] bookInfo4ICES = _zerocCenterRPCService.getBookServicePrx().getbookSceduleJobInfo(serviceOrderEntity.getOrgId(),
                serviceOrderEntity.getOrgType() ,
                TimeUtils.getBeginOfDay(bookTime),TimeUtils.getTodayEnd(bookTime));

        if(bookInfo4ICES == null || bookInfo4ICES.length < 1) {
            msg.setCode(-3L);
            msg.setMsg("该时间段已经排满，请选择其他时间，谢谢您的理解!");
            return msg;
        }

        ScheduleBookInfo4ICE selBookSchedule = null;
        for(ScheduleBookInfo4ICE bookInfo4ICE : bookInfo4ICES) {
            // Slots are half-open ranges [startTime, endTime) in minutes, and the first slot
            // containing the time is used. At 870 a slot 840–900 matches, while a slot 810–870
            // does not.
            if(bookInfo4ICE.startTime <= dayStartTime && dayStartTime < bookInfo4ICE.endTime) {
                selBookSchedule = bookInfo4ICE;
                break;
            }
        }

        // No matching slot, or a slot whose `canBook` is 0, means the period is full.
        if(selBookSchedule == null || selBookSchedule.canBook == 0) {
            msg.setCode(-4L);
            msg.setMsg("该时间段已经排满，请选择其他时间，谢谢您的理解!");
            return msg;
        } 

        // Reaching this line means every check passed, so the response is returned unchanged.
        return msg;
    }



}
