/*
 * Wires the Ice RPC side: it binds the Room servant to ServicePoxyServiceImpl, exposes the launch
 * arguments under a named key and statically injects StageInit. StageInit registers a startup
 * action that builds the Ice application with the configured locator and runs it on its own
 * thread. The action then polls until the application reports running, and exits the process if
 * that thread ends first or anything throws.
 */
package com.obbedex.housekeeping.kfchat.guice;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.kfchat.service.zeroc.KFchat4IceService;
import com.obbedex.housekeeping.kfchat.service.zeroc.rpc.ServicePoxyServiceImpl;
import com.obbedex.housekeeping.kfchat.zeroc.kfchat.Room;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZerocIceModule extends AbstractModule {
	private static final Logger logger = LoggerFactory.getLogger(ZerocIceModule.class);
	private String[] Args = null;
	public ZerocIceModule(String[] Args) {
		this.Args = Args;
	}
	
	@Override
	protected void configure() {
		bind( Room.class).to(ServicePoxyServiceImpl.class).asEagerSingleton();
		bind( String[].class).annotatedWith( Names.named("ZEROC:SYSTEM:ARGS") ).toInstance(Args);
	    // Static injection makes Guice call applyZerocInitHandler once while the injector is
	    // built, which registers the startup action before any startup stage runs.
	    requestStaticInjection( StageInit.class );
	}

	public static final class StageInit {
	  private StageInit() {}
	  @Inject

	  public static void applyZerocInitHandler(
		  final @InitStage IStageActionRegistry startupRegistry,
		  final Room sevice , // 必须由外部注入提供 
		  final @Named("ZEROC:SYSTEM:ARGS") String[] Args,
		  final @Named("APP.GLOBAL.CONF") ImmutableMap< String , String > conf  ){
		  startupRegistry.addAction( new Runnable(){
			  public void run() {
				  try{
					  // ImmutableMap.get returns null for a missing Locator key, and that null is
					  // passed straight to KFchat4IceService.
					  String locator = conf.get("Locator");
					  final KFchat4IceService iceApp = new KFchat4IceService(sevice,locator);
					  Thread th = new Thread(new ZerocExecuteThread(iceApp, Args));
					  th.start();
					  // Checks every 500 ms. If the thread has ended and the application never
					  // reported running, the wait stops with an exception rather than looping
					  // forever.
					  while( !iceApp.isZerocRun() ){
						  if( !th.isAlive() && !iceApp.isZerocRun() ){
							  throw new IllegalStateException("Zeroc ice thread ended before running");
						  }
						  Thread.sleep(500);
					  }
				  }catch(Exception e){
					  logger.warn("Zeroc ice Starting error",e);
					  System.exit(-1);
				 }
			  }
		  });
	  }
	  private static final class ZerocExecuteThread implements Runnable{
		private  KFchat4IceService iceApp = null;
		private String[] Args = null;
		public ZerocExecuteThread(KFchat4IceService iceApp,
                                  String[] Args) {
    		this.iceApp = iceApp;
			this.Args = Args;
		}
		public void run() {
			// This runs on the separate thread, leaving the startup action free to poll
			// isZerocRun.
			iceApp.main("iceservice", Args );
		}
	  }
	}
	
	
}
