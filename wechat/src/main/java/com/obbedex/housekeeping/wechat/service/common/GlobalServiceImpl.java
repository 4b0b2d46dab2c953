/*
 * Holds the application-wide message dispatcher, the I/O operation service built on it, a lazily
 * created thread pool and a set of named loggers, and exposes them through static getters. Guice
 * creates the singleton and injects its services, and init must then run once. It builds the
 * dispatcher, wraps it in the I/O service, initializes the corporation service, starts the
 * dispatcher and only then publishes the instance. Until init completes, getSelf,
 * getIoOperationService and getMsgDispatcher can return null.
 */
package com.obbedex.housekeeping.wechat.service.common;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.comservice.service.schedule.IScheduleService;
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

    /**
     * Set only at the end of init, so getSelf returns null to any caller that runs before init
     * finishes or after init throws.
     */
    private static GlobalServiceImpl _ins = null;

    /**
     * Loggers are looked up by fixed names rather than by class, so their output can be configured
     * separately by those names.
     */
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
    Injector _injector;

    /**
     * volatile is needed for the double-checked creation in getExecutor, so a thread that sees a
     * non-null pool also sees it fully built.
     */
    private volatile static ExecutorService exService = null;

    @Inject
    GlobalServiceImpl() {

    }

    @Inject
    ZerocCenterRPCClient _centerClient;
    /**
     * The pool is created once, on the first call, with one thread per available processor, e.g. 8
     * threads on an 8-core machine; the second null check inside the lock stops two first callers
     * from each building a pool.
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

    private static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    @Inject
    @CloudStorage
    protected INameResourceService<IStorageProcesser> _fileStorageProcess;

    @Inject
    IScheduleService _scheduleService;
    /**
     * Order matters: the I/O service needs the dispatcher to exist, and the dispatcher is started
     * only after the corporation service is initialized; if any step throws, the instance is never
     * published.
     */
    public void init() throws Exception {

        msgDispatcher = buildMessageProcessor();
        _ioOperationServ = new AsyncIoOperServImpl(msgDispatcher);
        loadModuleFun();
        _corpInfoService.init();
        start();

        ZerocCenterRPCClient cleint = _injector.getInstance(ZerocCenterRPCClient.class);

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

    public static GlobalServiceImpl getSelf(){
        return _ins;
    }

    public static IIoOperServ getIoOperationService (){
        return _ioOperationServ;
    }

    public static IMsgProcessor getMsgDispatcher(){
        return msgDispatcher;
    }

    /**
     * IoOperMsg messages get their own queue processor named Game-IotMsgProcessor, registered on a
     * dispatcher built around the shared main processor instance.
     */
    private static GameMsgDispatcher<MainMsgProcessor> buildMessageProcessor() {
        GameMsgDispatcher<MainMsgProcessor> msgDispatcher = new GameMsgDispatcher(MainMsgProcessor.theInstance());
        msgDispatcher.registerMessageProcessor(IoOperMsg.class, new QueueMsgProcessor("Game-IotMsgProcessor"));
        return msgDispatcher;
    }



}
