/*
 * Wires the application together. init builds a message dispatcher with separate queue processors
 * for IO and event messages, wraps it in an async IO service and registers each unnamed injected
 * service by class name. It then initialises the booking, payment, corp, wechat and points logic
 * and starts the dispatcher. The dispatcher and IO service live in static fields behind static
 * getters, so they are null until init runs. Entity operations find an entity data service by
 * class name, convert JSON to and from the entity class, and report failures as null or false.
 */
package com.obbedex.housekeeping.center.service.global.impl;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.payment.mch.Redpacket;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.utils.IdWorkerUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.ICmbPayService;
import com.obbedex.housekeeping.center.modules.serviceOrder.IBook4CenterLogic;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.points.IPointsLogic;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.mycommon.async.AsyncIoOperServImpl;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.msg.GameMsgDispatcher;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;
import com.obbedex.mycommon.msg.MainMsgProcessor;
import com.obbedex.mycommon.msg.QueueMsgProcessor;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.service.ServiceEnrty;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class GlobalServiceImpl implements IGlobalService {
    /**
     * Obtained by the name app.error rather than by class, so logging configuration can route it
     * apart from the class logger.
     */
    public static final Logger ErrorLogger = getLogger("app.error");
    /**
     * property logger.
     */
    protected static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);
    @Inject
    private WechatProxyService _wechatProxyService;
    /**
     * 消息分配器
     */
    private static GameMsgDispatcher<MainMsgProcessor> msgDispatcher;
    /**
     * 全局IO操作服务
     */
    private static IIoOperServ _ioOperationServ;
    /**
     * IO消息队列处理器
     */
    private static QueueMsgProcessor _ioMsgProcessor;
    /**
     * 游戏事件消息
     */
    private static QueueMsgProcessor _eventMsgProcessor;

    /**
     * wechatPayService
     */
    @Inject
    protected WechatPayService _wechatPayService;
    @Inject
    ICorpInfoService _corpInfoService;
    @Inject
    Injector _injector;
    @Inject
    IPointsLogic _pointsLogic;
    @Inject
    ICmbPayService _cmbPayService;
    @Inject
    IBook4CenterLogic _bookLogic;
    /**
     * Configuration map that supplies the worker and datacenter ids used by genOrderCode.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;

    GlobalServiceImpl() {
    }

    /**
     * error
     *
     * @param name
     * @return
     */
    private static Logger getLogger(String name) {
        // A null name fails here with IllegalArgumentException while the static fields are being
        // initialised.
        Assert.notNull(name);
        return LoggerFactory.getLogger(name);
    }

    /**
     * Service instances keyed by the class name from their injector entry.
     */
    private final Map<String, Object> _serviceMap = new ConcurrentHashMap<String, Object>(256);

    /**
     * Entity data services keyed by the fully qualified name of the entity class they manage;
     * every entity method resolves its service here.
     */
    private final Map<String, IEntityDataService> _entityServiceMap = new ConcurrentHashMap<String, IEntityDataService>(256);

    public void registerSingleton(Class<?> entityClass, IEntityDataService service) throws IllegalStateException {
        // A second service for the same entity class replaces the first.
        _entityServiceMap.put(entityClass.getName(), service);
    }

    public void registerService(String className, Object service) throws IllegalStateException {
        try {
            // ConcurrentHashMap rejects null keys and values; such an entry throws here and is
            // dropped silently.
            _serviceMap.put(className, service);
        } catch (Exception e) {
        }
    }

    @Override
    public void init() throws Exception {
        // The dispatcher must exist before the IO service, which is built around it. Building it
        // also sets the IO and event processor fields that stop later drains.
        msgDispatcher = buildMessageProcessor();
        _ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
        initServicehandle();
        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        for (ServiceEnrty entry : allServices) {
            Object instance = _injector.getInstance(entry.getGuiceKey());

            // Entries bound with a name annotation are skipped, so only unnamed bindings become
            // reachable by class name.
            if (entry.getAnnotatedName() != null) {
                continue;
            }

            // register instance first
            registerService(entry.getClassName(), instance);

            // Entity data services are also indexed by entity class; one whose getEntityClass
            // returns null stays only in the service map.
            if (instance instanceof IEntityDataService) {
                IEntityDataService service = (IEntityDataService) instance;
                Class<?> enttiyClass = service.getEntityClass();
                if (enttiyClass != null) {
                    registerSingleton(enttiyClass, service);
                }
            }
        }
        // These initialisations run after registration, so the entity service map is complete by
        // the time they start.
        _bookLogic.init();
        _cmbPayService.init(true); //初始化招行支付
        IEntityDataService service = _entityServiceMap.get(ShopInfoEntity.class.getName());


        _corpInfoService.init();

        _wechatProxyService.init();
        _pointsLogic.init();

        logger.info("service init");
        // The dispatcher starts last, so messages are processed only once every service above has
        // initialised. An exception earlier in init leaves it unstarted.
        start();
    }

    private void sleep(long m) {
        try {
            // An interruption is swallowed: the interrupt flag is cleared and the sleep just ends
            // early.
            Thread.sleep(m);
        } catch (Exception e) {

        }
    }

    @Override
    public void stop() {
        // The IO service stops first, then the main, IO and event processors are drained in that
        // order. Each drain is capped near 601 seconds, so the worst case is about 3 × 601 + 6 =
        // 1809 seconds.
        _ioOperationServ.stop();
        stopMsgProcess(msgDispatcher.getMainProcessor());
        stopMsgProcess(_ioMsgProcessor);
        stopMsgProcess(_eventMsgProcessor);
        sleep(6000);
    }


    private void start() throws Exception {
        msgDispatcher.start();
    }

    void initServicehandle() {

    }

    /**
     * 全局IO服务
     *
     * @return
     */
    public static IIoOperServ getIoOperationService() {
        // Static and set only by init, so this returns null before init and the latest instance
        // after any repeated init.
        return _ioOperationServ;
    }

    /**
     * MSG to processor dispatcher
     *
     * @return
     */
    public static IMsgProcessor getMsgDispatcher() {
        return msgDispatcher;
    }

    /**
     * 建立事件处理器
     */
    private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
        // The main processor is the shared MainMsgProcessor singleton. IoOperMsg and IEventMsg
        // messages are registered to their own named queue processors, which are also stored in
        // the static fields.
        GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher<MainMsgProcessor>(MainMsgProcessor.theInstance());

        //  IO 事件处理
        _ioMsgProcessor = new QueueMsgProcessor("IO-IotMsgProcessor");
        msgDispatcher.registerMessageProcessor(IoOperMsg.class, _ioMsgProcessor);

        //  游戏事件 处理
        _eventMsgProcessor = new QueueMsgProcessor("Game-IotMsgProcessor");
        msgDispatcher.registerMessageProcessor(IEventMsg.class, _eventMsgProcessor);

        return msgDispatcher;
    }


    /**
     * getEntityService
     *
     * @param className
     * @return
     */
    private IEntityDataService getEntityService(String className) {
        // A missing registration is logged at info and returned as null; callers turn that into a
        // null or false result.
        try {
            IEntityDataService service = _entityServiceMap.get(className);
            if (service == null) {
                logger.info(className + " service is null");
            }
            return service;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 生产ID
     *
     * @return
     */
    @Override
    public String genOrderCode() {
        // Missing config keys fall back to worker 2 and datacenter 1; the numeric id from
        // IdWorkerUtil is returned as its decimal string.
        String worker = _conf.getOrDefault("global.workid.worker", "2");
        String datacenter = _conf.getOrDefault("global.workid.datacenter", "1");
        String orderCode = IdWorkerUtil.getInstance(worker, datacenter).nextId() + "";
        return orderCode;
    }


    /**
     * 删除实体
     *
     * @param className
     * @param id
     * @return
     */
    public boolean delEntity(String className, long id) {
        try {
            IEntityDataService service = getEntityService(className);
            if (service == null) {
                return false;
            }
            // Returns whatever the service reports; a missing service or any exception gives
            // false.
            return service.delete(id);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 增加实体
     *
     * @param className
     * @param entityJson
     * @return
     */
    public String addEntity(String className, String entityJson) {
        try {
            // className must be a fully qualified name that both Class.forName and the entity map
            // accept. An unknown class, or one that is not an IEntity, throws and is reported as
            // null.
            Class<?> entityClass = Class.forName(className);
            Object entityObj = JSONUtil.json2Obj(entityJson, entityClass);
            Object newEntity = null;
            IEntityDataService service = getEntityService(className);
            if (service == null) {
                return null;
            }
            newEntity = service.add((IEntity) entityObj);
            if (newEntity == null) {
                return null;
            }
            // Serialises the entity returned by add, not the input object.
            return JSONUtil.obj2Json(newEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 更新实体
     *
     * @param className
     * @param entityJson
     * @return
     */
    @Override
    public boolean updateEntity(String className, String entityJson) {
        try {
            Class<?> entityClass = Class.forName(className);
            // The JSON is parsed into the named class before the service is looked up, so
            // malformed JSON yields false even when a service exists.
            Object entityObj = JSONUtil.json2Obj(entityJson, entityClass);
            IEntityDataService service = getEntityService(className);
            if (service == null) {
                return false;
            }
            return service.update((IEntity) entityObj);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 获取实体
     *
     * @param id
     * @param className
     * @return
     */
    public String getEntity(long id, String className) {
        try {
            Object entity = null;
            IEntityDataService service = getEntityService(className);
            // No service and no stored entity both give null, so callers cannot tell them apart.
            if (service != null) {
                entity = service.get(id);
            }
            if (entity == null) {
                return null;
            }
            return JSONUtil.obj2Json(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 根据索引获取实体
     *
     * @param subkey
     * @param className
     * @param entityJson
     * @return
     */
    public String getEntityByIndex(String subkey, String className, String entityJson) {
        try {
            Class<?> entityClass = Class.forName(className);
            // entityJson is parsed into an entity of the named class and passed, together with
            // subkey, to getByIndex.
            Object entityObj = JSONUtil.json2Obj(entityJson, entityClass);
            Object entity = null;
            IEntityDataService service = getEntityService(className);
            if (service == null) {
                return null;
            }
            if (service != null) {
                entity = service.getByIndex((IEntity) entityObj, subkey);
            }
            if (entity == null) {
                return null;
            }
            return JSONUtil.obj2Json(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void cleanCache(String className, String entityJson) {
        try {
            Class<?> entityClass = Class.forName(className);
            IEntity entityObj = (IEntity) JSONUtil.json2Obj(entityJson, entityClass);
            if (entityObj == null) {
                logger.error("cleanCache content is null {}", entityJson);
                return;
            }
            // Only ids of 1 or more are accepted. A null or non-positive id is logged and ignored,
            // as are an unparsable body or a missing service.
            if ((entityObj.getId() == null) || entityObj.getId() < 1) {
                logger.error("cleanCache contentId is null {}", entityClass);
                return;
            }
            IEntityDataService service = getEntityService(className);
            if (service == null) {
                logger.error("cleanCache not support:{}", className);
                return;
            }
            // The method returns nothing to confirm the removal; failures inside are only logged.
            service.delFromCache(entityObj);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 发送微信消息
     *
     * @param weixinid
     * @param openid
     * @param msgJson
     * @return
     */
    public boolean sendWechatTemplateMsg(String weixinid, String openid, String msgJson) {
        // isEmpty treats null and the empty string alike, so either missing id returns false
        // before any remote call.
        if (StringUtils.isEmpty(weixinid) || StringUtils.isEmpty(openid)) {
            logger.error("weixinid or openid 信息错误");
            return false;
        }
        try {
            // The component account is fetched with a null argument, and its weixin id is passed
            // along with the target weixinid.
            WeixinAccountEntity weixinAccount = _wechatProxyService.getComponentAccount(null);
            WechatResponse response = _wechatProxyService.sendWechatTemplateMsg(weixinAccount.getWeixinId(), weixinid, openid, msgJson);
            if (!response.isOK()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("发微信消息失败;weixinid:{}, openid:{}, content:{}", new Object[]{weixinid, openid, msgJson});
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 赠送微信红包
     *
     * @param userOpenId
     * @param sendName
     * @param money
     * @param wishing
     */
    public boolean giveUserWechatRedPk(String wechatAppId, String userOpenId, String tradeNo, String sendName, Double money, String wishing,
                                       String clientIp, String actName, String Remark) {
        // Unlike the other remote calls here, nothing is caught, so exceptions from building or
        // sending the red packet reach the caller.
        Redpacket redpacket = new Redpacket(tradeNo, userOpenId, sendName, money, 1, wishing, clientIp, actName, Remark);
        WechatResponse result = _wechatPayService.sendRedpack(wechatAppId, redpacket);
        // A failed send logs the whole red packet as JSON and returns false.
        if (!result.isOK()) {
            logger.error("giveUserWechatRedPk error. redpacket:{}", JSONObject.toJSONString(redpacket));
        }
        return result.isOK();
    }

    /**
     * 创建公众号菜单
     *
     * @param weixinid
     * @return
     */
    @Override
    public boolean createWechatMenu(String weixinid) {
        try {
            WeixinAccountEntity weixinAccount = _wechatProxyService.getComponentAccount(null);
            ApiResult response = _wechatProxyService.createWechatMenu(weixinAccount.getWeixinId(), weixinid);
            // Succeeds only when the return code is the string 0, compared ignoring case; a null
            // code throws and is caught as false.
            if (!response.getReturnCode().equalsIgnoreCase("0")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 增加用户积分
     *
     * @param userId
     * @param userType
     * @param points
     */
    @Override
    public void userPointsEvent(long userId, int userType, String eventName, int points) {
        logger.info("用户2{} {} 事件:{} 送积分:{}", userId, userType, eventName, points);
        // Passes the static dispatcher and IO service, so this must run after init or the points
        // logic receives nulls.
        _pointsLogic.userPointsEvent(userId, userType, eventName, points, getMsgDispatcher(), getIoOperationService());
    }

    /**
     * stopMsgProcess
     *
     * @param processor
     */
    void stopMsgProcess(IMsgProcessor processor) {
        try {
            // The loop body runs for tick 0 through 600. A queue that never empties is therefore
            // polled 601 times, with a one-second sleep after each, before the wait gives up.
            int total = 600;    //一个线程在剩余队列时退出等待时间 10分钟
            int tick = 0;

            // Main and queue processors are only waited on until their queue empties or the cap
            // passes, and then the method returns. processor.stop is reached only for a processor
            // of neither type.
            if (processor instanceof MainMsgProcessor) {
                do {
                    int quelen = (((MainMsgProcessor) processor).getQueueLength());
                    if (quelen < 1) {
                        return;
                    }
                    Thread.sleep(1000L);
                } while (++tick <= total);

                return;
            }

            tick = 0;
            if (processor instanceof QueueMsgProcessor) {
                do {
                    int quelen = (((QueueMsgProcessor) processor).getQueueLength());
                    if (quelen < 1) {
                        return;
                    }
                    Thread.sleep(1000L);
                } while (++tick <= total);

                return;
            }

            processor.stop();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

}
