package com.obbedex.housekeeping.wechat.resteasy;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.webapi.resteasy.handle.CorsHeadersChannelHandler;
import com.obbedex.housekeeping.webapi.resteasy.handle.OPTIONHandler;
import com.obbedex.mycommon.MapConfig;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.service.ILifeService;
import com.obbedex.mycommon.service.LifeServiceSupport;

import io.netty.channel.ChannelHandler;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.jboss.resteasy.plugins.guice.GuiceResourceFactory;
import org.jboss.resteasy.plugins.server.embedded.SecurityDomain;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**Resteful API服务
 * 
 * "resteasy.ip"可以设置服务绑定IP
 */
@Singleton
public class RestfulServer extends LifeServiceSupport implements ILifeService {

    private static final Logger logger = LoggerFactory.getLogger(RestfulServer.class);

    private final String _ip;
    private final int _port;

    private String _name = "weixinHttpServer";

    private MyNettyJaxrsServer _netty;
    private ResteasyDeployment _deployment;

    @Inject
    private Injector _injector;
    
    

    @Inject
    public RestfulServer(@Named("APP.GLOBAL.CONF") ImmutableMap<String,String> conf) {
    	
        _ip = conf.getOrDefault("resteasy.ip", "127.0.0.1");
        _port = MapConfig.getInt("resteasy.port", conf, 9006);
    }

    public void Start() throws Exception {
                
        // The IP is the bind address (set with the port); resources sit at the root path.
        _deployment = start("",null);

        log("weixinHttpServer Listening on:"+_ip+":"+_port);
        log("weixinHttpServer has stared");
    }

    private void log(String msg) {
        if (logger.isInfoEnabled()) {
            logger.info("weixinHttpServer process [" + _name + "]:" + msg);
        }
    }
    
    /**
     * Builds a deployment from every injector binding annotated with NettyController, each
     * resource created through its Guice provider.
     */
    @SuppressWarnings("unchecked")
	private ResteasyDeployment start(String bindPath, SecurityDomain domain) throws Exception {
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.setSecurityEnabled(true);
        deployment.setProviderFactory(ResteasyProviderFactory.getInstance());
        Map<Key<?>, Binding<?>> bindings = _injector.getBindings();
        for(Key<?> key : bindings.keySet()) {
            Type annotationType = key.getAnnotationType();
            // Unannotated bindings are skipped before the annotation comparison.
            if(annotationType == null) {
                continue;
            }
            if(annotationType == NettyController.class) {
                final Type manageType = key.getTypeLiteral().getType();
                deployment.getResourceFactories().add(new GuiceResourceFactory(_injector.getProvider((Class) manageType),
                        (Class) manageType));
            }
        }

        return start(bindPath, domain, deployment);
    }

    private ResteasyDeployment start(String bindPath, SecurityDomain domain,
                                     ResteasyDeployment deployment) throws Exception {
        _netty = new MyNettyJaxrsServer();
        _netty.setPort(_port);
        _netty.setHostname(_ip);
        _netty.setDeployment(deployment);
        _netty.setRootResourcePath(bindPath);
        _netty.setSecurityDomain(domain);
        // CORS headers and OPTIONS handling are added to the Netty pipeline for every request.
        List<ChannelHandler> customHandlers = Lists.newArrayList(new CorsHeadersChannelHandler(), new OPTIONHandler());
        _netty.setCustomHandlers(customHandlers);
        _netty.start();
        return _netty.getDeployment();
    }

    public void stop() {
        if(_netty != null) {
            try {
                _netty.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if stop threw, so a later stop does nothing.
        _netty = null;
    }


    @Override
    public String getName() {
        return _name;
    }

    @Override
    protected void execStart() {
        try {
            Start();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void execStop() {
        try {
            // Throws NullPointerException if Start never set the deployment; the catch then skips
            // stopping the Netty server.
            _deployment.stop();
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
