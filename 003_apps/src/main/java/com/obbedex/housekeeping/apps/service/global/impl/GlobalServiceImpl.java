/*
 * Runs app-wide startup and shared helpers. init builds a message dispatcher with two queue
 * processors and wraps it in an async IO service. It then registers each unnamed injected service
 * with the event manager and a static registry, hands the DAL entity classes to SqlMapProvider,
 * initialises the WeChat eshop logic, and only then starts dispatching. The dispatcher, the IO
 * service and the registry are static, so getMsgDispatcher and getIoOperationService return null
 * until init has run, and getService finds only what initEvent registered. The other methods
 * generate order codes, fire tip-message events and gate a worker's location against the
 * customer's.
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
     * Category loggers are looked up by name rather than class; checkDistance writes to MsgLogger.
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
    @Inject IOrgService _orgService;
    @Inject IWechatEshopLogic _wechatEshopLogic;
    @Inject Injector _injector;
    @Inject DaoFactory _daoFactory;
    @Inject @Named("DAL.ENTITY.CLASS.SET")
    private Set<Class> entityClassSet;
    @Inject IHouseServiceOrderService _houseServiceOrderService;
    @Inject @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;
    /**
     * Package-private no-arg constructor, so Guice can build the instance while code outside this
     * package cannot call new.
     */
    GlobalServiceImpl() {

    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException for a null name, before any logger
     * is looked up.
     */
    private static Logger getLogger(String name) {
        Assert.notNull(name);
        return LoggerFactory.getLogger(name);
    }

    /**
     * Keyed by ServiceEnrty.getClassName and filled only by initEvent; a null key or value would
     * make ConcurrentHashMap throw.
     */
    static volatile Map<String, Object> _regService = new ConcurrentHashMap(256);

    /**
     * Each entry's instance is fetched from the injector before the named check, so named bindings
     * are still instantiated but are not registered. The event manager stores the instance under
     * its runtime class name, while the registry uses the entry's class name, and the two may
     * differ.
     */
    public void initEvent() throws Exception {
        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        for (ServiceEnrty entry : allServices) {
            Object instance = _injector.getInstance(entry.getGuiceKey());
            if (entry.getAnnotatedName() != null) {//支持每个服务绑定到事件的加载
                continue;
            }
            _eventMgr.registerService(instance.getClass().getName(), instance);
            _regService.put(entry.getClassName(), instance);
        }
        // 监听类通过包名引入
        _eventMgr.initEvent("com.obbedex.housekeeping.apps.module");
    }

    @Override
    public <T> T getService(Class<?> classZ) {
        // Unchecked cast: an unregistered class yields null, and asking for the wrong T fails with
        // ClassCastException where the caller assigns the result.
        return (T)_regService.get(classZ.getName());
    }

    @Override
    public void init() throws Exception {
        // The dispatcher must exist before AsyncIoOperServImpl, which takes it. Services and DAO
        // entity classes are set up before start, so no message is dispatched against
        // half-initialised state.
        msgDispatcher = buildMessageProcessor();

        _ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
        initEvent();//初始化服务，事件关系
        //初始化dao
        SqlMapProvider.setEntityClassSet(entityClassSet);
        _wechatEshopLogic.init();
        start();
    }

    private void start() throws Exception {
        // 业务初始化完成后再启动消息分发
        msgDispatcher.start();
    }



    public static IIoOperServ getIoOperationService() {
        return _ioOperationServ;
    }

    public static IMsgProcessor getMsgDispatcher() {
        return msgDispatcher;
    }

    private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
        // IoOperMsg and IEventMsg each get their own named queue processor around the shared
        // MainMsgProcessor singleton.
        GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<>(MainMsgProcessor.theInstance());
        msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("business-IotMsgProcessor"));
        msgDispatcher.registerMessageProcessor(IEventMsg.class, new QueueMsgProcessor("event-IotMsgProcessor"));
        return msgDispatcher;
    }

    private static volatile ExecutorService exService = null;
    /**
     * Double-checked locking: volatile ensures other threads see a fully built pool. The pool size
     * equals the available processors, so an 8-core JVM gets 8 threads.
     */
    public static Executor getExecutor() {
        if(exService == null) {
            synchronized (GlobalServiceImpl.class) {
                if (exService == null) {
                    Runtime runtime = Runtime.getRuntime();
                    // 获取虚拟机可用的处理器数目
                    int nrOfProcessors = runtime.availableProcessors();
                    logger.info("Executor number:"+nrOfProcessors);
                    exService = Executors.newFixedThreadPool(nrOfProcessors);
                }
            }
        }
        return exService;
    }



    @Override
    public String genOrderCode() {
        // If the config lacks these keys, datacenter defaults to "1" and worker to "2". Note that
        // getInstance takes worker first and datacenter second.
        String datacenter  = _conf.getOrDefault("global.workid.datacenter","1");//网站数据中心编码
        String worker = _conf.getOrDefault("global.workid.worker","2");//worker需要具备集群的唯一性
        // The long id is turned into its decimal string by concatenating it with an empty string.
        String orderCode = IdWorkerUtil.getInstance(worker,datacenter).nextId() +"";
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
        // Event id 2 is a literal; listeners bound to that id receive the bean as the only
        // argument.
        _eventMgr.fire(2,new Object[]{tipMsg});
    }

    @Override
    public boolean checkDistance(HouseServiceOrderEntity orderEntity, HouseWorkerOrderLinkEntity houswWorkerLinkOrder, Double lat, Double lng, double distance) {
        // A missing order, link or worker coordinate lets the check pass instead of rejecting it.
        if(orderEntity==null||houswWorkerLinkOrder==null || lat==null|| lng==null)
            return true;
        // A link whose work state equals notCome's index also passes without any distance check.
        if(houswWorkerLinkOrder.getWorkState()!=null  && houswWorkerLinkOrder.getWorkState().intValue()== HouseWorkStateEnum.notCome.getIndex())
            return true;
        // A customer without valid coordinates is logged and passes, so false is possible only
        // when every input is present and the distance test fails.
        if(!HomeKeepingUtils.isValidLatLng(orderEntity.getCustomerLat(),orderEntity.getCustomerLng())){
            MsgLogger.error("客户{} {} 地址:{}{}{} 没有经纬度",orderEntity.getCustomerName(),orderEntity.getCustomerTelephone(),
                    orderEntity.getCustomerDistrict(),orderEntity.getCustomerCommunity(),orderEntity.getCustomerAddress());
            return true;
        }
        // Worker coordinates are scaled to long to match the stored customer coordinates; for
        // example, with SCALE 1e6, a latitude of 31.2 becomes 31200000. The threshold is the
        // distance parameter.
        if(HomeKeepingUtils.checkDistance(
                Math.round(lat*GeoUtils.SCALE),
                Math.round(lng*GeoUtils.SCALE),
                orderEntity.getCustomerLat(),
                orderEntity.getCustomerLng()
                ,distance)){
            // The branches just forward HomeKeepingUtils.checkDistance's result unchanged.
            return true;
        }else {
            return false;
        }
    }
}
