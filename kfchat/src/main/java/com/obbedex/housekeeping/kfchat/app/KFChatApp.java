/*
 * Boots the kfchat service through AppLauncher with three Guice modules, then keeps the main
 * thread blocked on a synchronous queue until a stop signal arrives. Startup runs from main
 * through launcher.run to doStart, which starts the chat service before it initialises
 * IGlobalService. A file named proc in the working directory acts as the stop switch. A poller
 * offers to the queue once the file is gone, and main then stops the application and exits.
 */
package com.obbedex.housekeeping.kfchat.app;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.kfchat.guice.ServicesModule;
import com.obbedex.housekeeping.kfchat.guice.SilasKFModule;
import com.obbedex.housekeeping.kfchat.guice.ZerocIceModule;
import com.obbedex.housekeeping.kfchat.modules.chat.service.ChatService;
import com.obbedex.housekeeping.kfchat.service.global.IGlobalService;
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

public class KFChatApp extends  ApplicationSupport {
	private static final Logger LOGGER = LoggerFactory.getLogger(KFChatApp.class);
	public static KFChatApp theApp = null;
	private static final String SERVICE_RPC_CONFS = "global.conf.xml,redis/redis.conf.xml";
	@Inject @Named("APP.GLOBAL.CONF") ImmutableMap< String , String > conf;
	@Inject ChatService _chatService;
	/**
	 * The launcher gets only these fixed arguments. The real command-line arguments reach only
	 * ZerocIceModule, through the static _args field.
	 */
	private static final String[] DEFAULT_ARGS = new String[] {
		"--app_class=" + KFChatApp.class.getName(),
		"--app_conf=" + SERVICE_RPC_CONFS,
	};
	/**
	 * A SynchronousQueue has no capacity, so offer succeeds only while a thread is blocked in
	 * take, which main does after starting the poller.
	 */
	private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();
	static AppLauncher _launcher = null ;
	private static  String[] _args = null;
	
	/**
	 * _args is static and main assigns it before launcher.run creates the application. An instance
	 * built before that point would pass null to ZerocIceModule.
	 */
	public KFChatApp() {
		addModule(new ServicesModule());
		addModule(new SilasKFModule());
		addModule(new ZerocIceModule(_args));
	}
	
	@Override
	protected void doStart(){
	    // The chat service must be running before IGlobalService is fetched from the injector and
	    // initialised. A failure in either is printed and the process exits.
	    super.doStart();
		try {
			_chatService.startAsync().awaitRunning();
			// Reads the injector through the static _launcher, which main assigns before calling
			// run.
			Injector injector = KFChatApp._launcher.getInjector();
			IGlobalService iservice = injector.getInstance(IGlobalService.class);
			iservice.init();
			LOGGER.info("KfChatAdapter");
			LOGGER.info("KfChatAdapter started");
			System.out.println("KfChatAdapter started!!!");
		} catch (LocalException e) {
			e.printStackTrace();
			System.exit(-1);
		}catch (Exception  e) {
			System.err.println(e.getMessage());
			System.exit(-1);
		}
	}
	
	protected void writeOutAndMonitorProcFile(){
		//写出 proc 文件，删除该文件即触发停服
		File D_user = SystemUtils.getUserDir();
		final File F_proc = new File(D_user,"proc");
		try{
			LOGGER.info("写出并监控文件 " + F_proc.getAbsolutePath() );
			FileUtils.writeStringToFile(F_proc, "1");
		}catch(Exception ex){
			LOGGER.error(ex.getMessage(),ex);
			System.exit(-1);
		}
		//启动检测任务
		ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
		// Polls every 2 seconds after a 2-second first delay. The task shuts its own executor down
		// after signalling, so a deletion is acted on once.
		es.scheduleWithFixedDelay(new Runnable(){
			public void run() {
				if( ! F_proc.exists() ){
					LOGGER.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服" );
					KFChatApp.theApp._stopQ.offer(true);
					es.shutdown();//关闭线程       
				}
			}
		}, 2,2, TimeUnit.SECONDS );
	}
	
	public void dropProc(){
		//删除 proc 文件
		File D_user = SystemUtils.getUserDir();
		File F_proc = new File(D_user,"proc");
		if( F_proc.isFile() && F_proc.exists() ){
			if( !F_proc.delete() ){
				LOGGER.error("proc 文件删除失败, 无法正常停服");
				// Only a failed delete signals the queue directly. A successful delete leaves the
				// poller to notice within about 2 seconds.
				_stopQ.offer(true);
			}
		}else{
			LOGGER.error("proc 不是文件或该文件不存在");
		}
	}
	
	public static void main( String[] args ) {
		_args = args;
		KFChatApp._launcher = new AppLauncher(DEFAULT_ARGS);
		KFChatApp._launcher.run();
		// The cast holds because the launcher builds the class named by --app_class in
		// DEFAULT_ARGS.
		theApp = (KFChatApp)KFChatApp._launcher.getApplication();
		System.gc();

		theApp.writeOutAndMonitorProcFile();	
		//阻塞等待停服信号
		try {
			// A TRUE signal ends in System.exit(0) inside the loop. The lines after the try
			// therefore run only if take throws, for example when interrupted, or yields a
			// non-TRUE value.
			while( Boolean.TRUE.equals(theApp._stopQ.take()) ){
				LOGGER.info("执行停服过程");
				KFChatApp._launcher.getApplication().stopAsync();
				System.exit(0);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
		theApp.dropProc();
		System.out.println("service shutdowned!!!");
	}
}
