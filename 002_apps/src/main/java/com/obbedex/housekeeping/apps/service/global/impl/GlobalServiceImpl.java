/*
 * Holds the app's process-wide plumbing, with its dependencies injected by Guice. init builds a
 * message dispatcher with separate queue processors for IO and event messages, registers unnamed
 * services with the event manager and with a static registry that getService reads, hands the
 * entity class set to SqlMapProvider, initializes the e-shop logic and then starts the dispatcher.
 * The static accessors for the dispatcher and IO service return null until init has run. The other
 * methods are helpers: order codes come from an id worker set from the global configuration, tip
 * messages are fired as event type 2, and WeChat template messages are sent once a template id is
 * found for the message type and account.
 */
package com.obbedex.housekeeping.apps.service.global.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.zeroc.ZerocCenterRPCService;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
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

public class GlobalServiceImpl implements IGlobalService{

    /**
     * Loggers fetched by fixed category names, so their output can be routed by those names in the
     * logging configuration.
     */
    public static final Logger TestLogger = getLogger("app.test");
    public static final Logger ErrorLogger = getLogger("app.error");
    public static final Logger MsgLogger = getLogger("app.msg");
    public static final Logger KAFKALogger = getLogger("app.KAFKA");
    public static final Logger ProfileLogger = getLogger("app.profile");

    protected final static Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);

    private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;
    private static IIoOperServ _ioOperationServ;

    @Inject private IScheduleService _scheduleService;
    @Inject private ZerocCenterRPCService _zerocCenterRPCService;
    @Inject IEventMgrService _eventMgr;

    @Inject
    IOrgService _orgService;

    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @Inject
    Injector _injector;

    @Inject
    DaoFactory _daoFactory;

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

    /**
     * Static, so all instances share one registry; it is keyed by class name and filled only by
     * initEvent.
     */
    static volatile Map<String, Object> _regService = new ConcurrentHashMap<String, Object>(256);

    GlobalServiceImpl() {
    }

    private static org.slf4j.Logger getLogger(String name) {
        // Spring's Assert.notNull throws IllegalArgumentException on a null name; because the
        // static loggers call this method, that would fail class initialization.
        Assert.notNull(name);
        return org.slf4j.LoggerFactory.getLogger(name);
    }

    public void initEvent() throws Exception {
        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        //注册全局事件执行对象
        for (ServiceEnrty entry : allServices) {
            // 注册事件内容
            Object instance = _injector.getInstance(entry.getGuiceKey());
            // The instance is fetched before this check, so Guice still creates services bound
            // under an annotated name, but they are left out of both the event manager and the
            // registry.
            if (entry.getAnnotatedName() != null) {
                continue;
            }
            // The event manager is keyed by the instance's runtime class name, while the registry
            // below uses the entry's class name.
            _eventMgr.registerService(instance.getClass().getName(),
                    instance);
            _regService.put(entry.getClassName(), instance);
        }

        // Runs only after the loop, so every registered service is already in place when events
        // are initialized for this package prefix.
        _eventMgr.initEvent("com.obbedex.housekeeping.apps.module");
    }

    public <T> T getService(Class<?> classZ) {
        // Unchecked cast to the caller's T: an unregistered class, or a call before initEvent,
        // gives null, and a mismatched T only fails as a ClassCastException where the caller
        // assigns the result.
        return (T) _regService.get(classZ.getName());
    }

    @Override
    public void init() throws Exception {
        // The IO service wraps the dispatcher, so the dispatcher is built first; start is the last
        // step, and an exception in any earlier step propagates out of init before the dispatcher
        // is started.
        this.msgDispatcher = buildMessageProcessor();
        this._ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
        initEvent();
        SqlMapProvider.setEntityClassSet(this.entityClassSet);
        _wechatEshopLogic.init();

        start();
    }

    private void start() throws Exception {
        this.msgDispatcher.start();
    }

    public static IIoOperServ getIoOperationService() {
        return _ioOperationServ;
    }

    public static IMsgProcessor getMsgDispatcher() {
        return msgDispatcher;
    }

    private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
        // Wraps the MainMsgProcessor singleton and routes IoOperMsg and IEventMsg types to two
        // separately named queue processors.
        GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());
        msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("business-IotMsgProcessor"));
        msgDispatcher.registerMessageProcessor(IEventMsg.class, new QueueMsgProcessor("event-IotMsgProcessor"));
        return msgDispatcher;
    }

    /**
     * Executor
     */
    private static volatile ExecutorService exService = null;

    /**
     * Double-checked locking: the volatile field makes the pool built inside the synchronized
     * block visible to other threads, and the second null check stops two threads that both saw
     * null from each building a pool. The pool has one thread per available processor, for example
     * 8 threads on 8 cores.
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
        // Missing keys fall back to datacenter "1" and worker "5"; the values are read on every
        // call, and the id returned by the worker is turned into a decimal string.
        String datacenter = _conf.getOrDefault("global.workid.datacenter", "1");
        String worker = _conf.getOrDefault("global.workid.worker", "5");
        String orderCode = IdWorkerUtil.getInstance(worker, datacenter).nextId() + "";
        return orderCode;
    }

    /**
     * Fills a TipMsgBean and fires it as event type 2; nothing is sent directly from here.
     */
    public void sendTipMsg(String tilte, String msg, long orgId, int orgType, int level, int msgType) {
        TipMsgBean tipMsg = new TipMsgBean();
        tipMsg.setTitle(tilte);
        tipMsg.setMsg(msg);
        tipMsg.setOrgId(orgId);
        tipMsg.setOrgType(orgType);
        tipMsg.setLevel(level);
        tipMsg.setMsgType(msgType);

        // 触发提示消息事件
        _eventMgr.fire(2, tipMsg);
    }

    @Override
    public boolean checkDistance(HouseServiceOrderEntity orderEntity
            , HouseWorkerOrderLinkEntity houswWorkerLinkOrder
            , Double lat, Double lng , double distance) {
        // Missing inputs count as within range, so the check can only fail when every value is
        // present.
        if (orderEntity == null ||
                houswWorkerLinkOrder == null ||
                lat == null || lng == null) {
            return true;
        }

        // 不在现场，直接返回true
        if (houswWorkerLinkOrder.getWorkState() != null
                && houswWorkerLinkOrder.getWorkState().intValue() == HouseWorkStateEnum.notCome.getIndex()) {
            return true;
        }

        // Customer coordinates that fail isValidLatLng are logged with the customer's details and
        // the check passes.
        if (!HomeKeepingUtils.isValidLatLng(orderEntity.getCustomerLat(), orderEntity.getCustomerLng())) {
            this.MsgLogger.error("客户{} {} 地址:{}{}{} 没有经纬度",
                    orderEntity.getCustomerName(),
                    orderEntity.getCustomerTelephone(),
                    orderEntity.getCustomerDistrict(),
                    orderEntity.getCustomerCommunity(),
                    orderEntity.getCustomerAddress()
            );
            return true;
        }
        // The current latitude and longitude are multiplied by GeoUtils.SCALE and rounded to whole
        // numbers before being compared with the order's customer coordinates against the allowed
        // distance.
        if (HomeKeepingUtils.checkDistance(
                Math.round(lat * GeoUtils.SCALE),Math.round(lng * GeoUtils.SCALE)
                , orderEntity.getCustomerLat(), orderEntity.getCustomerLng(),distance)) {
            // 距离符合要求，直接返回
            return true;
        }
        return false;
    }

    @Override
    public void sendWechatTipMsg(WechatTipMsgTypeEnum type, String weixinid, String openid, WechatTemplateMsg wechatMsg) {
        try {
            // Any missing argument ends the call silently, with nothing logged.
            if (type == null ||
                    StringUtils.isEmpty(weixinid) ||
                    StringUtils.isEmpty(openid) ||
                    wechatMsg == null) {
                return;
            }
            // The template id depends on both the message type name and the target account; when
            // none is found, the error is logged and nothing is sent.
            String templateId = getTmplId(type.getName(),weixinid);
            if (StringUtils.isEmpty(templateId)) {
                this.logger.error("{} {} 找不到模版消息ID", type.name(), weixinid);
                return;
            }
            // The template id is written onto the caller's message object before serialization.
            wechatMsg.setTemplateId(templateId);

            String msg = JSONUtil.obj2Json(wechatMsg);

            // A failed send is only logged and every exception is caught below, so callers never
            // learn of a failure.
            boolean response = this.sendWechatTemplateMsg(weixinid, openid, msg);
            if (!response) {
                this.logger.error("发送微信消息失败:{}", msg);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 获取消息模版ID
     */
    String getTmplId(String tipType, String weixinId) {
        String templateId = this._tipWechatMsgLinkLogic.getTemplateId(tipType, weixinId);
        return templateId;
    }

    /**
     * 发送微信消息
     * @param msgJson
     * @return
     */
    public boolean sendWechatTemplateMsg(String weixinid, String openId, String msgJson) throws Exception {
        // The component account is fetched with a null argument, and its id is passed along with
        // the target weixinid and openId.
        WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);
        WechatResponse resp = this._wechatLogic.sendWechatTemplateMsg(componnetWeixin.getWeixinId(), weixinid,
                openId, msgJson);
        if (resp.isOK()) {
            return true;
        } else {
            return false;
        }
    }

}
