/*
 * Entry point that boots the application through AppLauncher with fixed arguments and keeps the
 * process alive until a stop signal arrives. Startup initialises the global service and waits for
 * the REST server to run before the superclass start. Shutdown stops the REST server, then the
 * global service, then the superclass. A file named proc in the working directory serves as a run
 * flag: main writes it after launch and a background task polls it every two seconds. When the
 * file disappears, or dropProc cannot delete it, true is offered to the synchronous queue that
 * main blocks on, and main then stops the application and exits the JVM.
 */
package com.obbedex.housekeeping.apps;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.guice.AppsServiceModule;
import com.obbedex.housekeeping.apps.guice.WebServiceModule;
import com.obbedex.housekeeping.wechat.resteasy.RestfulServer;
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

/**
 * 项目启动类
 */
public class HouseApps extends ApplicationSupport {

	private static final Logger logger = LoggerFactory.getLogger(HouseApps.class);
	
	public static HouseApps theApp = null;

	private	final static String  ALL_SERVICE_RPC_CONFS                        = "global.conf.xml,weixin.conf.xml,redis/redis.conf.xml";
	/**
	 * main ignores its own args and always launches with these, naming this class and the
	 * comma-separated configuration files.
	 */
	private final static String[]  DEFAULT_ARGS = {"--app_class="+HouseApps.class.getName(),"--app_conf="+ALL_SERVICE_RPC_CONFS};
	private RestfulServer _restfulProcess;
	private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();
	
    @Inject
    @Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> conf;
    
	public HouseApps(){
		
		//web api模块
		addModule(new WebServiceModule());
		addModule(new AppsServiceModule());
		
	}
	private	void	writeOutAndMonitorProcFile()
	{
		File	D_user	=	SystemUtils.getUserDir();
		final File	F_proc	=	new	File(D_user,"proc");
		try
		{
			logger.info("写出并监控文件 "	+	F_proc.getAbsolutePath());
			// If writing the flag fails, the process exits with -1, because without the file the
			// monitor would signal a stop on its first poll.
			FileUtils.writeStringToFile(F_proc,"1");
		}
		catch(Exception	ex)
		{
			logger.error(ex.getMessage(),ex);
			System.exit(-1);
		}
		// One thread checks with a 2 s initial delay and a 2 s period; after signalling it shuts
		// its executor down so the stop is offered only once.
		final ScheduledExecutorService es	=	Executors.newScheduledThreadPool(1);
		es.scheduleWithFixedDelay(new	Runnable()
		{
			@Override
			public	void	run()
			{
				if(!F_proc.exists())
				{
					logger.info("文件 "	+	F_proc.getAbsolutePath()	+	" 被删除，准备停服");
					// offer on a SynchronousQueue succeeds only while main is blocked in take;
					// otherwise it returns false and nothing is queued.
					HouseApps.theApp._stopQ.offer(true);
					es.shutdown();
				}
			}
		},2,2, TimeUnit.SECONDS);
	}

	public	void	dropProc()
	{
		File	D_user	=	SystemUtils.getUserDir();
		final File	F_proc	=	new	File(D_user,"proc");

		// Deleting the file lets the monitor notice within about two seconds; if deletion fails,
		// the stop is offered directly instead.
		if(F_proc.isFile()	&&	F_proc.exists())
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
	
	@Override
	protected void doStart() {
		Injector injector = _launcher.getInjector();
		String port = conf.get("port") ;
		String ip = conf.get("ip") ;
		ip = ip == null ? "127.0.0.1" : ip ;
		try{
			IGlobalService iservice = injector.getInstance(IGlobalService.class);
			iservice.init();
			_restfulProcess = injector.getInstance(RestfulServer.class) ; // binds conf resteasy.ip / resteasy.port
			_restfulProcess.startAsync().awaitRunning();
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			// Rethrowing stops the start sequence, so super.doStart runs only after the REST
			// server reports running.
			throw new IllegalStateException("REST server startup failed", e);
		}
		// 在最后加载 super.doStart();  
		super.doStart();
	}
	
	@Override
	protected void doStop() {
		Injector injector = _launcher.getInjector();
		try{
			// stopAsync does not wait, and its failure is only logged so the global service and
			// superclass still stop.
			_restfulProcess.stopAsync();
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		IGlobalService iservice = injector.getInstance(IGlobalService.class);
		iservice.stop();
		super.doStop();
	}
	

	static AppLauncher  _launcher	=	null;
	
	public static void main(String[] args) throws Exception {

		_launcher	=	new	AppLauncher(DEFAULT_ARGS);
		_launcher.run();
		// theApp must be set before the monitor starts, because its task reads theApp._stopQ.
		theApp = (HouseApps) _launcher.getApplication();
		System.gc();
		theApp.writeOutAndMonitorProcFile();
		try
		{
			// The first true stops the application and calls System.exit, so the loop body runs at
			// most once.
			while(Boolean.TRUE.equals(theApp._stopQ.take()))
			{
				logger.info("执行停服过程");
				{
					_launcher.getApplication().stopAsync();
					System.exit(0);
				}
			}
		}
		catch(Exception	ex)
		{
			logger.error(ex.getMessage(),ex);
		}
		try
		{
			// This wait is reached only when take ends with an exception; it then polls once a
			// second until the application stops running.
			while(_launcher.getApplication().isRunning())
			{
				Thread.sleep(1000);
			}
		}
		catch(Exception	ex)
		{
			logger.error(ex.getMessage(),ex);
		}
	}
}
