/*
 * Binds the arguments from main under the name ZEROC:SYSTEM:ARGS. Through static injection of
 * StageInit, it registers a startup action with the @InitStage registry. That action reads the
 * Locator config entry and exits the process with -1 if doing so throws. ZerocExecuteThread wraps
 * a ZerocIceService and, when run, calls its main with the name iceservice and the stored
 * arguments.
 */
package com.obbedex.housekeeping.wechat.guice;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.wechat.zeroc.service.ZerocIceService;
import com.obbedex.mycommon.service.IStageActionRegistry;
import com.obbedex.mycommon.service.annotation.InitStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 绑定zeroc启动参数并注册初始化动作
 */
public class ZerocIceModule extends AbstractModule {
	private static final Logger logger = LoggerFactory.getLogger(ZerocIceModule.class);
	
    //用来接收main的参数
    private String[] Args;
     
    public ZerocIceModule(String[] Args) {
        this.Args = Args;
    }

	@Override
	protected void configure() {
		// Binds the same array given to the constructor, which HKWechatApp passes from its static
		// _args.
		bind(String[].class).annotatedWith(Names.named("ZEROC:SYSTEM:ARGS")).toInstance(this.Args);

		// Makes Guice call StageInit's static @Inject method once, when the injector is created,
		// and supply its three parameters.
		requestStaticInjection(ZerocIceModule.StageInit.class);
	}

	public static final class StageInit {

        private StageInit() {
        }

        @Inject
        public static void applyZerocInitHandler(@InitStage IStageActionRegistry startupRegistry,
                @Named("ZEROC:SYSTEM:ARGS") String[] Args,
                @Named("APP.GLOBAL.CONF") final ImmutableMap<String, String> conf) {
            // The Runnable is only stored here, and it runs when the registry executes its
            // actions. conf is final so the anonymous class can capture it.
            startupRegistry
                    .addAction(new Runnable() {
                        @SuppressWarnings("unused")
						public void run() {
                            try {
                            	//获取Locator的配置
                            	String locator = conf.get("Locator");
                            	int i = 0;
                            } catch(Exception ex) {
                            	logger.warn("Zeroc ice Starting error", ex);
                            	System.exit(-1);
                            }
                        }
                    });
        }

        private static final class ZerocExecuteThread implements Runnable {
        	
        	private ZerocIceService iceApp;
        	
        	private String [] Args;
        	
        	public ZerocExecuteThread(ZerocIceService   iceApp, String [] Args) {
        		this.iceApp = iceApp;
        		this.Args = Args;
        	}
			
        	@Override
			public void run() {
				this.iceApp.main("iceservice", this.Args);
			}
        	
        }
	}
}
