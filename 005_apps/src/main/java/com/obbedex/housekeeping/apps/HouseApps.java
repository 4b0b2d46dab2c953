/*
 * Starts the housekeeping app through AppLauncher and keeps the main thread alive until a stop is
 * signalled. main launches the app. The app's doStart initialises the global service and then
 * starts the REST server on the configured ip and port. main then writes a "proc" file in the
 * working directory and polls for it every 2 seconds. Deleting that file, directly or through
 * dropProc, hands true to the main thread over _stopQ, and the main thread then stops the app and
 * exits the JVM. doStart reads the static _launcher, which main assigns before calling run().
 */
package com.obbedex.housekeeping.apps;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.guice.AppsServiceModule;
import com.obbedex.housekeeping.apps.guice.WebServiceModule;
import com.obbedex.housekeeping.apps.resteasy.RestfulServer;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.mycommon.application.AppLauncher;
import com.obbedex.mycommon.application.ApplicationSupport;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseApps extends ApplicationSupport{
	private static final Logger logger = LoggerFactory.getLogger(HouseApps.class);
	public static HouseApps theApp=null;

    /**
     * Comma-separated config files passed to the launcher, along with this class as the app class.
     */
    private static final String ALL_SERVICE_RPC_CONFS = "global.conf.xml,weixin.conf.xml,redis/redis.conf.xml";
    private static final String[] DEFAULT_ARGS = new String[]{
            "--app_class=" + HouseApps.class.getName(),
            "--app_conf=" + ALL_SERVICE_RPC_CONFS
    };

    private RestfulServer _restfulProcess;
    /**
     * Has no capacity: offer succeeds only while main is blocked in take, and returns false
     * otherwise.
     */
    private final SynchronousQueue<Boolean> _stopQ= new SynchronousQueue<>();

    /**
     * Injected config map; doStart reads its "ip" and "port" keys.
     */
    @Inject @Named( "APP.GLOBAL.CONF" ) ImmutableMap<String,String>      conf;
    static AppLauncher _launcher=null;
    
    public HouseApps() {
        addModule( new WebServiceModule() );
        addModule( new AppsServiceModule() );
    }
    
    /**
     * A failure to write the file exits the JVM with -1. The monitor task reaches _stopQ through
     * the static theApp, so main must assign theApp before calling this.
     */
    private void writeOutAndMonitorProcFile(){
		File D_user  = SystemUtils.getUserDir();
		File F_proc  = new File(D_user,"proc");
		try {
			logger.info("写出并监控文件 " + F_proc.getAbsolutePath());
			FileUtils.writeStringToFile(F_proc, "1");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			System.exit(-1);
		}

        final ScheduledExecutorService es=Executors.newScheduledThreadPool(1);
        es.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // First runs 2 seconds after scheduling, then 2 seconds after each run ends. Once
                // the file is gone it signals and shuts down its own pool, so it fires at most
                // once.
                if (!F_proc.exists()){
                    logger.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服");
                    theApp._stopQ.offer(true);
                    es.shutdown();
                }
            }
        } , 2, 2, TimeUnit.SECONDS);
	}
	
	/**
	 * Deleting the file lets the monitor trigger the stop within about 2 seconds. If deletion
	 * fails, this method signals _stopQ itself; a missing file only logs an error.
	 */
	public void dropProc(){
		File D_user = SystemUtils.getUserDir();
		File F_proc = new File(D_user,"proc");
		if(F_proc.isFile() && F_proc.exists()){
			if(!F_proc.delete()){
				logger.error("proc 文件删除失败, 无法正常停服");
				_stopQ.offer(true);
			}
		}else{
			logger.error("proc 不是文件或该文件不存在");
		}
	}

    @Override
    protected void doStart(){
        Injector injector= _launcher.getInjector();
        String port=conf.get("port");
        String ip=conf.get("ip");
        
        // Only a missing ip gets the loopback default; port has none.
        if(ip==null){
        	ip="127.0.0.1";
        }
        try {
            IGlobalService iservice = injector.getInstance(IGlobalService.class);
            iservice.init();
            // A missing or non-numeric "port" throws here; the error is logged and startup
            // fails.
            _restfulProcess = new RestfulServer(ip, Integer.parseInt(port), injector);
            // Blocks until the server is running, so super.doStart runs only after the REST
            // endpoint is up.
            _restfulProcess.startAsync().awaitRunning();
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            throw new IllegalStateException("REST server startup failed", e);
        }

        super.doStart();
    }

    @Override
    protected void doStop(){
        // stopAsync returns without waiting for the server to finish stopping.
        _restfulProcess.stopAsync();
        super.doStop();
    }

    public static void main( String[] args ) throws Exception {
        _launcher = new AppLauncher(DEFAULT_ARGS);
        _launcher.run();
        theApp = (HouseApps) _launcher.getApplication();
        System.gc();
        theApp.writeOutAndMonitorProcFile();
        try {
	        // take blocks until a signal arrives. On true the app is asked to stop and
	        // System.exit(0) follows at once, so the loop body runs at most once.
	        while(Boolean.TRUE.equals(theApp._stopQ.take())){
	        	logger.info("执行停服过程");
	        	_launcher.getApplication().stopAsync();
	        	System.exit(0);
	        }
        }catch(Exception ex){
        	logger.error(ex.getMessage(), ex);
        }
        
        try{
        	// Reached only if take throws, such as on interrupt, or yields something other than
        	// true; main then checks once a second while the app still runs.
        	while(_launcher.getApplication().isRunning()){
        		Thread.sleep(1000);
        	}
        }catch(Exception ex){
        	logger.error(ex.getMessage(), ex);
        }
    }
}
