/*
 * Boots the WeChat service through AppLauncher and then blocks main on a queue until a shutdown is
 * requested. The constructor adds three Guice modules and hands the static _args to
 * ZerocIceModule, so main stores its arguments before calling launcher.run. After launch, main
 * runs init, which exits if the global service fails, and then writes a "proc" marker file in the
 * working directory. A background task polls that file every 2 seconds. Deleting the file,
 * directly or through dropProc, offers true to _stopQ, which wakes main to stop the application
 * and exit.
 */
package com.obbedex.housekeeping.wechat.app;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.wechat.guice.ServicesModule;
import com.obbedex.housekeeping.wechat.guice.SilasWechatModule;
import com.obbedex.housekeeping.wechat.guice.ZerocIceModule;
import com.obbedex.housekeeping.wechat.service.common.GlobalServiceImpl;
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

public class HKWechatApp extends ApplicationSupport  {
	private static final Logger LOGGER = LoggerFactory.getLogger(HKWechatApp.class);

	/**
	 * Set by main right after launch and before the monitor starts, because the monitor task
	 * reaches _stopQ through this field.
	 */
	public static HKWechatApp theApp = null;

	/**
	 * A SynchronousQueue has no capacity: offer hands true over only while main is waiting in
	 * take, and otherwise returns false without storing anything.
	 */
	private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();

	private static final String SERVICE_RPC_CONFS = "global.conf.xml,weixin.conf.xml,redis/redis.conf.xml,weixin/weixin.xml";

	/**
	 * These arguments tell AppLauncher which class to run and which comma-separated config files
	 * to load.
	 */
	private static final String[] DEFAULT_ARGS = new String[] {
			"--app_class=" + HKWechatApp.class.getName(),
			"--app_conf=" + SERVICE_RPC_CONFS };
	
	private static String[] _args = null;
	
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> conf;

	@Inject
	GlobalServiceImpl globalService;
    
    /**
     * The constructor adds the module that builds the WeChat bindings, then the service module,
     * then the Ice module with the arguments from main.
     */
    public HKWechatApp() {
		addModule(new SilasWechatModule());
		addModule(new ServicesModule());
		addModule(new ZerocIceModule(_args));
	}

    /**
     * A failure in globalService.init is logged and the process exits.
     */
    public void init() {
	    try {
	    	this.globalService.init();
	    } catch (Exception e) {
	    	System.err.println(e.getMessage());
	        LOGGER.error(e.getMessage(), e);
	        System.exit(-1);
	    }
    }	
	/**
	 * Only logs the start and then defers to the superclass start.
	 */
	@Override
	protected void doStart() {
		try {
			LOGGER.info("wechatAdapter");
			LOGGER.info("wechatAdapter started");
			System.out.println("wechatAdapter started!!!");
	    } catch(LocalException e) {
	    	e.printStackTrace();
	    } catch(Exception e) {
	    	System.err.println(e.getMessage());
	    }
		super.doStart();
	}
	    
	/**
	 * 写出proc文件，并启动一个线程每2秒检查一次，文件被删除则停服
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

		// Uses a single thread, with the first check 2 seconds after scheduling and each later
		// check 2 seconds after the previous one ends.
		final ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
		es.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (!F_proc.exists()) {
					LOGGER.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服");
					// Offering true wakes main's take; shutting down the executor stops further
					// checks after the file is gone.
					theApp._stopQ.offer(true);
					es.shutdown();
				}
			}
		}, 2, 2, TimeUnit.SECONDS);
	}
		
	/**
	 * 删除proc文件，停服
	 */
	public void dropProc() {
		File D_user = SystemUtils.getUserDir();
		File F_proc = new File(D_user, "proc");
		// Returns without signalling when proc is missing or is not a regular file.
		if (!(F_proc.isFile() && F_proc.exists())) {
			LOGGER.error("proc 不是文件或该文件不存在");
			return;
		}
		// On a successful delete the monitor notices the missing file within about 2 seconds and
		// signals. On a failed delete the stop is signalled here directly.
		if (!F_proc.delete()) {
			LOGGER.error("proc 文件删除失败, 无法正常停服");
			this._stopQ.offer(true);
		}
	}	
	
	public static void main(String[] args) {
		_args = args;
		final AppLauncher launcher = new AppLauncher(DEFAULT_ARGS);
		launcher.run();
		theApp = (HKWechatApp) launcher.getApplication();
		theApp.init();
		System.gc();
		theApp.writeOutAndMonitorProcFile();
		try {
			 // take blocks until a value arrives. The loop body ends the JVM, so the final print
			 // runs only if take throws or yields something other than true.
			 while (Boolean.TRUE.equals(theApp._stopQ.take())) {
	                LOGGER.info("执行停服过程");
	                // Cleared before stopAsync so that code reading this volatile flag sees the
	                // stop.
	                SilasWechatModule.running = false;
	                launcher.getApplication().stopAsync();
	                System.exit(0);
	        }						
		} catch (Exception ex) {
	        LOGGER.error(ex.getMessage(), ex);
	    }		
		System.out.println("service shutdowned!!!");
	}
}
