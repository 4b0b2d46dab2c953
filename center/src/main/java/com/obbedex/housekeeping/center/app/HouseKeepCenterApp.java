/*
 * Boots the center service through an AppLauncher built from fixed arguments, then keeps the main
 * thread blocked until a stop signal arrives. The command-line arguments are saved in a static
 * field before the launcher is created, so the constructor can pass them to ZerocIceModule.
 * doStart initialises the injected global service and doStop stops it. A "proc" file in the
 * working directory acts as a stop switch: a check every 2 seconds signals the stop queue once the
 * file is gone, and main then stops the application and exits.
 */
package com.obbedex.housekeeping.center.app;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.center.guice.ServicesModule;
import com.obbedex.housekeeping.center.guice.SilasCenterModule;
import com.obbedex.housekeeping.center.guice.ZerocIceModule;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.obbedex.mycommon.application.AppLauncher;
import com.obbedex.mycommon.application.ApplicationSupport;
import com.zeroc.Ice.LocalException;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseKeepCenterApp extends ApplicationSupport {
    private final static Logger LOGGER = LoggerFactory
            .getLogger(HouseKeepCenterApp.class);

    /**
     * Set by main after the launcher runs; the proc watcher reaches the stop queue through this
     * field.
     */
    public static HouseKeepCenterApp theApp = null;

    private static final String SERVICE_RPC_CONFS = "global.conf.xml,redis/redis.conf.xml";

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> conf;

    /**
     * Hand-off channel for the stop signal: offer only succeeds while main is blocked in take, so
     * a signal sent when nothing is waiting is dropped.
     */
    private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();

    /**
     * Passed to AppLauncher in place of the real command line; the config list is comma separated.
     */
    private static final String[] DEFAULT_ARGS = {"--app_class=" + HouseKeepCenterApp.class.getName(),
            "--app_conf=" + SERVICE_RPC_CONFS};

    /**
     * Static so doStart and doStop can reach the injector; main assigns it before run.
     */
    static AppLauncher _launcher = null;

    /**
     * Written by main before the launcher is created, because the constructor reads it.
     */
    private static String[] _args = null;

    public HouseKeepCenterApp() {
        addModule(new ServicesModule());//基础服务模块
        addModule(new SilasCenterModule());
        addModule(new ZerocIceModule(_args));
    }

    @Override
    protected void doStart() {
        super.doStart();
        try {
            // The global service is resolved from the injector at start time; any failure, whether
            // an Ice LocalException or not, ends the process with -1.
            Injector injector = _launcher.getInjector();
            IGlobalService iservice = injector.getInstance(IGlobalService.class);
            iservice.init();
            LOGGER.info("adCenterAdapter");
            LOGGER.info("adCenterAdapter started");
            System.out.println("adCenterAdapter started!!!");
        } catch (LocalException e) {
            e.printStackTrace();
            System.exit(-1);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        }

    }

    @Override
    protected void doStop() {
        // The global service is stopped before the base class shutdown runs.
        Injector injector = _launcher.getInjector();
        IGlobalService iservice = injector.getInstance(IGlobalService.class);
        iservice.stop();
        super.doStop();
    }

    /**
     * Writes "1" to proc and exits with -1 if that fails. It then checks every 2 seconds, after a
     * 2 second delay; when the file is missing it sends the stop signal and shuts down its own
     * executor, so the signal is sent at most once.
     */
    protected void writeOutAndMonitorProcFile() {
        File D_user = SystemUtils.getUserDir();
        final File F_proc = new File(D_user, "proc");
        try {
            LOGGER.info("写出并监控文件 " + F_proc.getAbsolutePath());
            FileUtils.writeStringToFile(F_proc, "1");
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            System.exit(-1);
        }
        final ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
        es.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                if (!F_proc.exists()) {
                    LOGGER.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服");
                    // offer returns at once, and the signal gets through only if main is waiting
                    // in take.
                    theApp._stopQ.offer(true);
                    es.shutdown();
                }
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    /**
     * Deletes the proc file so the watcher triggers the stop; if deletion fails, it offers the
     * stop signal directly instead. A missing proc file, or one that is not a regular file, is
     * only logged.
     */
    public void dropProc() {
        File D_user = SystemUtils.getUserDir();
        File F_proc = new File(D_user, "proc");
        if(!F_proc.isFile() || !F_proc.exists()){
            LOGGER.error("proc 不是文件或该文件不存在");
            return;
        }
        if(!F_proc.delete()){
            LOGGER.error("proc 文件删除失败, 无法正常停服");
            _stopQ.offer(true);
        }
    }

    /**
     * The order matters: save the args, create and run the launcher, fetch the application, start
     * the proc watcher, then block.
     */
    public static void main(String[] args) {
        _args = args;
        _launcher = new AppLauncher(DEFAULT_ARGS);
        _launcher.run();
        theApp = (HouseKeepCenterApp) _launcher.getApplication();
        System.gc();
        theApp.writeOutAndMonitorProcFile();
        //阻塞等待停服信号
        try {
            // take blocks until the watcher or dropProc offers; a true value stops the application
            // asynchronously and exits with 0, so the loop body runs at most once.
            while (Boolean.TRUE.equals(theApp._stopQ.take())) {
                LOGGER.info("执行停服过程");
                _launcher.getApplication().stopAsync();
                System.exit(0);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        // Every offer in this class sends true, so this line is reached only after take throws.
        theApp.dropProc();
        System.out.println("service shutdowned!!!");
    }
}
