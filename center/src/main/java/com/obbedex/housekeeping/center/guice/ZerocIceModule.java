/*
 * Binds the three Ice proxy interfaces to their RPC implementations as eager singletons, exposes
 * the command-line arguments under a named String[] binding, and requests static injection into
 * StageInit. Through that injection, an init-stage action is registered. The action builds a
 * ZerocIceService from the proxies and the Locator entry of the global configuration. It runs that
 * service's main on a new thread and polls every 500 ms until the service reports it is running.
 * If that thread ends first, or any step fails, the process exits with -1.
 */
package com.obbedex.housekeeping.center.guice;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.obbedex.data.poxy.zeroc.service.bookService.bookServiceProxy;
import com.obbedex.data.poxy.zeroc.service.comService.comServicePoxy;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPoxy;
import com.obbedex.housekeeping.center.service.zeroc.ZerocIceService;
import com.obbedex.housekeeping.center.service.zeroc.rpc.BookServicePoxyServiceImpl;
import com.obbedex.housekeeping.center.service.zeroc.rpc.CmbPayPoxyServiceImpl;
import com.obbedex.housekeeping.center.service.zeroc.rpc.ServicePoxyServiceImpl;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zerocIce模块
 *
 */
public class ZerocIceModule extends AbstractModule {
	private final static Logger logger = LoggerFactory
	.getLogger(ZerocIceModule.class);
	/**
	 * Bound by instance below, so StageInit receives this same array.
	 */
	private String[] Args;
	
	public ZerocIceModule(String[] Args) {
		this.Args = Args;		
	}

	@Override
	protected void configure() {
		bind(comServicePoxy.class).to(ServicePoxyServiceImpl.class).asEagerSingleton();
		bind(cmbPayPoxy.class).to(CmbPayPoxyServiceImpl.class).asEagerSingleton();
		bind(bookServiceProxy.class).to(BookServicePoxyServiceImpl.class).asEagerSingleton();
		bind(String[].class).annotatedWith(Names.named("ZEROC:SYSTEM:ARGS")).toInstance(this.Args);
		// Static injection makes Guice call applyZerocInitHandler when the injector is built,
		// supplying every parameter from the bindings.
		requestStaticInjection(StageInit.class);
	}
	
	public static final class StageInit {

		private StageInit() {
		}

		@Inject
		public static void applyZerocInitHandler(
				@InitStage final IStageActionRegistry startupRegistry,
				final comServicePoxy sevice,
				final cmbPayPoxy paysevice,
				final bookServiceProxy bookService,
				@Named("ZEROC:SYSTEM:ARGS")
				final String[] Args,
				@Named("APP.GLOBAL.CONF")
				final ImmutableMap<String, String> conf				
		) {
			// Nothing starts here; the Runnable only runs when the registry executes its
			// init-stage actions.
			startupRegistry.addAction(new Runnable() {
				@Override
				public void run() {
					try {
						String locator = conf.get("Locator");
						ZerocIceService iceApp = new ZerocIceService(sevice, paysevice, bookService, locator);
						Thread th = new Thread(new ZerocExecuteThread(iceApp, Args));
						th.start();
						// Holds the startup action until Ice is up. The alive check stops an
						// endless wait if main returns or throws before the running flag is set,
						// and the repeated isZerocRun test covers the flag turning true just as
						// the thread ends.
						while(!iceApp.isZerocRun()) {
							if(!th.isAlive() && !iceApp.isZerocRun()) {
								throw new IllegalStateException("Zeroc ice thread ended before running");
							}
							Thread.sleep(500);
						}
					}catch(Exception e) {
						logger.warn("Zeroc ice Starting error", e);
						System.exit(-1);
					}
				}
			});
		}

		private static final class ZerocExecuteThread implements Runnable {
			private ZerocIceService iceApp;
			private String[] Args;
			public ZerocExecuteThread(ZerocIceService iceApp, String[] Args) {
				this.iceApp = iceApp;
				this.Args = Args;
			}

			@Override
			public void run() {
				// Runs on the thread started by the startup action, so that action can keep
				// polling isZerocRun while this call is in progress.
				iceApp.main("iceservice", Args);
			}
		}
	}
	
		
}
