/*
 * Sets up the application's shared runtime services and offers them through instance and static
 * accessors. init builds a message dispatcher and wraps it in an async IO service. It then
 * registers the injector's unnamed service entries with the event manager and a static lookup map,
 * and lets the event manager initialise over the module package. Last, it starts the dispatcher.
 * The static dispatcher and IO service stay null until init has run. The class also provides a
 * lazily created thread pool, order code generation from configured worker ids, and tip messages
 * sent as events.
 */
package com.obbedex.housekeeping.apps.service.global.impl;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.event.IEventMsg;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.zeroc.ZerocCenterRPCService;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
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

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class GlobalServiceImpl implements IGlobalService {
    /**
     * Each logger is resolved by name through getLogger, which throws IllegalArgumentException
     * from Spring's Assert if the name is null.
     */
    public static final Logger TestLogger = getLogger("app.test");
    public static final Logger ErrorLogger = getLogger("app.error");
    public static final Logger MsgLogger = getLogger("app.msg");
    public static final Logger KAFKALogger = getLogger("app.KAFKA");
    public static final Logger ProfileLogger = getLogger("app.profile");
    protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);



    /**
     * Both statics are assigned only in init, so their static getters return null if called before
     * init.
     */
    private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;
    private static IIoOperServ _ioOperationServ;
    @Inject
    private IScheduleService _scheduleService;
    @Inject
    private ZerocCenterRPCService _zerocCenterRPCService;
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
    @Inject
    @Named("DAL.ENTITY.CLASS.SET")
    private Set<Class> entityClassSet;
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;
    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;


    /**
     * Filled only by initEvent, keyed by the entry's class name, and read by getService.
     */
    static volatile Map<String, Object> _regService = new ConcurrentHashMap<>(256);


    GlobalServiceImpl() {

    }

    private static Logger getLogger(String name) {
        Assert.notNull(name);
        return LoggerFactory.getLogger(name);
    }

    /**
     * For each service entry found in the injector, this resolves its instance. Entries that carry
     * an annotated name are skipped. Each unnamed entry is registered with the event manager under
     * the instance's runtime class name and stored in _regService under the entry's class name.
     */
    public void initEvent() throws Exception {

        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        for (ServiceEnrty entry : allServices) {
            Object instance = _injector.getInstance(entry.getGuiceKey());
            if (entry.getAnnotatedName() == null) {
                // 优先注册业务API , 事件处理放在业务 API 后注册
                _eventMgr.registerService(instance.getClass().getName(), instance);
                _regService.put(entry.getClassName(), instance);
            } else {
                continue;
            }
        }
        // Runs after the loop, so every unnamed service is already registered when the event
        // manager initialises over this package prefix.
        _eventMgr.initEvent("com.obbedex.housekeeping.apps.module");
    }

    @Override
    public <T> T getService(Class<?> classZ) {
        return (T) _regService.get(classZ.getName());
    }

    @Override
    public void init() throws Exception {
        // The dispatcher must be built before the async IO service, which is constructed around
        // it, and start must come last because it calls msgDispatcher.start().
        msgDispatcher = buildMessageProcessor();
        _ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
        initEvent();
        SqlMapProvider.setEntityClassSet(entityClassSet);
        _wechatEshopLogic.init();

        start();
    }

    private void start() throws Exception {
        msgDispatcher.start();
        Wheres wheres = Wheres.where().equal("orgId",4)
                .equal("orgType", OrgTypeEnum.shop.getIndex());
        _houseServiceOrderService.findOrdersBySql(wheres,0,20);
        _houseServiceOrderService.getCountBySql(wheres);
    }


    public static IIoOperServ getIoOperationService() {
        return _ioOperationServ;
    }

    public static IMsgProcessor getMsgDispatcher() {
        return msgDispatcher;
    }

    /**
     * The main processor singleton goes to the dispatcher constructor. IoOperMsg and IEventMsg are
     * each registered with their own named QueueMsgProcessor.
     */
    private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
        GameMsgDispatcher<MainMsgProcessor> msgDispatcher =
                new GameMsgDispatcher<>(MainMsgProcessor.theInstance());
        msgDispatcher.registerMessageProcessor(IoOperMsg.class,
                new QueueMsgProcessor("business-IotMsgProcessor"));
        msgDispatcher.registerMessageProcessor(IEventMsg.class,
                new QueueMsgProcessor("event-IotMsgProcessor"));
        return msgDispatcher;
    }




    private static volatile ExecutorService exService = null;

    /**
     * Double-checked locking: the volatile field plus the class-level lock ensure the pool is
     * created once even under concurrent first calls. The pool size equals the available
     * processors, for example eight threads on an eight-core machine.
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
        // If the keys are absent, the defaults are datacenter "1" and worker "2". Both are passed
        // as strings to IdWorkerUtil, and the long id it returns is turned into a decimal string.
        String datacenter = _conf.getOrDefault("global.workid.datacenter","1");
        String worker = _conf.getOrDefault("global.workid.worker","2");
        String orderCode = (IdWorkerUtil.getInstance(worker,datacenter)).nextId()+"";
        return orderCode;
    }

    @Override
    public void sendTipMsg(String tilte, String msg, long orgId, int orgType, int level, int msgType) {
        TipMsgBean tipMsg = new TipMsgBean();
        tipMsg.setTitle(tilte);
        tipMsg.setMsg(msg);
        tipMsg.setOrgId(orgId);
        tipMsg.setOrgType(orgType);
        tipMsg.setLevel(level);
        tipMsg.setMsgType(msgType);
        // Fires event id 2 with the tip bean as the single argument, so the event manager handles
        // delivery.
        _eventMgr.fire(2,new Object[]{tipMsg});
    }
}
