/*
 * Runs the housekeeping management web API as a launcher-driven application: main starts it, then
 * blocks until a stop signal arrives on a hand-off queue. On start it initialises the app service
 * and brings up a REST server with CORS and OPTIONS handlers. On stop it stops that server and
 * then the global service. A proc file in the working directory acts as the stop switch: once the
 * app is up the file is written and polled in the background, and deleting it signals main to stop
 * the application and exit.
 */
package com.obbedex.housekeeping.webapi;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.webapi.guice.MgrServiceModule;
import com.obbedex.housekeeping.webapi.guice.WebServiceModule;
import com.obbedex.housekeeping.webapi.resteasy.handle.CorsHeadersChannelHandler;
import com.obbedex.housekeeping.webapi.resteasy.handle.OPTIONHandler;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.resteasy.RestfulServer;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.application.AppLauncher;
import com.obbedex.mycommon.application.ApplicationSupport;

import io.netty.channel.ChannelHandler;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HKWebMgrApp extends ApplicationSupport
{
	private static final Logger logger = LoggerFactory.getLogger(HKWebMgrApp.class);
	/**
	 * Assigned by main right after launch; the monitor task reaches the stop queue through it, so
	 * it must be set before monitoring starts.
	 */
	public static HKWebMgrApp theApp = null;
	
	private static final String ALL_SERVICE_RPC_CONFS = "global.conf.xml,redis/redis.conf.xml";
	
	private RestfulServer _restfulProcess;
	/**
	 * A SynchronousQueue holds nothing, so an offer succeeds only while main is blocked in take; a
	 * signal sent at any other moment is dropped.
	 */
	private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();
	
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> conf;
	
	/**
	 * main ignores its own arguments and always launches with these; app_conf is a comma-separated
	 * list of config files to load.
	 */
	private final static String[] DEFAULT_ARGS = new String[] {
			"--app_class=" + HKWebMgrApp.class.getName(),
			"--app_conf=" + ALL_SERVICE_RPC_CONFS };

	
	static AppLauncher _launcher = null;

	public HKWebMgrApp()
	{
		// Modules are added in the constructor so they are registered before the launcher builds
		// the injector from them.
		addModule(new MgrServiceModule());
		addModule(new WebServiceModule());
	}
	
	
	private void writeOutAndMonitorProcFile()
	{
		File D_user = SystemUtils.getUserDir();
		final File F_proc = new File(D_user, "proc");
		try
		{
			logger.info("写出并监控文件 " + F_proc.getAbsolutePath());
			// Any write failure ends the process with exit code -1, because without the file there
			// would be no way to request a stop.
			FileUtils.writeStringToFile(F_proc, "1", "utf-8");
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			System.exit(-1);
		}

		final ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
		// The first check runs 2 seconds after scheduling and then 2 seconds after each check
		// ends; the executor shuts itself down after signalling, so the stop is offered once.
		es.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run()
			{
				if (!F_proc.exists())
				{
					logger.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服");
					HKWebMgrApp.theApp._stopQ.offer(true);
					es.shutdown();
				}
			}
		}, 2, 2, TimeUnit.SECONDS);
	}

	/**
	 * Deleting the file lets the monitor notice within about two seconds; if the delete fails, the
	 * stop signal is offered directly instead.
	 */
	public void dropProc()
	{
		File D_user = SystemUtils.getUserDir();
		File F_proc = new File(D_user, "proc");
		
		if (F_proc.isFile() && F_proc.exists()) 
		{
			if(!F_proc.delete())
			{
				logger.error("proc 文件删除失败, 无法正常停服");
				_stopQ.offer(true);
			}
		}
		else
		{
			logger.error("proc 不是文件或该文件不存在");
		}
	}

	/**
	 * Port and ip come from the global conf. A missing or non-numeric "port" throws inside the
	 * try, so the server never starts and startup fails.
	 */
	@Override
	protected void doStart()
	{
		Injector injector = _launcher.getInjector();
		
		String port = conf.get("port");
		String ip=conf.get("ip");
		
		try
		{
			IMyAppService iservice = injector.getInstance(IMyAppService.class);
			iservice.init();
			
			_restfulProcess = new RestfulServer(ip,
					Integer.parseInt(port), 
					"Authorization", injector,
					new ChannelHandler[]{
						new CorsHeadersChannelHandler(),
						new OPTIONHandler()
					});
			
			// Blocks until the server reports running, so super.doStart only runs once the server
			// is up.
			_restfulProcess.startAsync().awaitRunning();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		
		super.doStart();
	}

	@Override
	protected void doStop()
	{
		Injector injector = _launcher.getInjector();
		
		try
		{
			// stopAsync does not wait for shutdown, and any exception it throws is swallowed so
			// the global service below is still stopped.
			_restfulProcess.stopAsync();
		}
		catch (Exception e)
		{
		}
		
		IGlobalService iservice = injector.getInstance(IGlobalService.class);
		iservice.stop();
		
		
		super.doStop();
	}
	

	
	public static void main(String[] args) throws Exception
	{
		_launcher = new AppLauncher(DEFAULT_ARGS);
		
		_launcher.run();
		
		HKWebMgrApp.theApp = (HKWebMgrApp)_launcher.getApplication();
		
		System.gc();
		
		//程序启动完毕，写入 proc 文件，并监控
		theApp.writeOutAndMonitorProcFile();
		try
		{
			// Blocks until a stop signal arrives; the loop body requests an asynchronous stop and
			// then exits the JVM with code 0, so it never runs twice.
			while (Boolean.TRUE.equals(theApp._stopQ.take()))
			{
				logger.info("执行停服过程");
				_launcher.getApplication().stopAsync();
				
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}
		
		// Reached only if take throws, for example when interrupted: waits in one-second steps
		// until the application stops running, then removes the proc file.
		try
		{
			while (_launcher.getApplication().isRunning()) Thread.sleep(1000);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}
		
		theApp.dropProc();
	}
}
