/*
 * Runs an embedded RESTEasy JAX-RS server on Netty whose resources are the Guice bindings
 * qualified with NettyController. Start calls the two-argument start, which builds a deployment,
 * scans the injector's bindings and adds a GuiceResourceFactory for each match. It then passes the
 * deployment to the three-argument start, which configures MyNettyJaxrsServer, registers the
 * ShiroFilter and starts listening. The server is held in _netty between Start and stop, and
 * execStart and execStop wrap both for the LifeServiceSupport lifecycle, printing exceptions
 * instead of rethrowing them.
 */
package com.obbedex.housekeeping.webbase.resteasy;

import com.google.common.collect.Lists;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.obbedex.housekeeping.webbase.resteasy.exception.ApplicationExceptionHandler;
import com.obbedex.housekeeping.webbase.resteasy.filter.ShiroFilter;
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

public class RestfulServer extends LifeServiceSupport implements ILifeService {
    private final Logger logger = LoggerFactory.getLogger(RestfulServer.class);
    /**
     * No host is passed to the Netty server; this address appears only in the startup log line.
     */
    private final String _serverIP;
    private final int _port;
    private String _name = "restfulServer";
    private MyNettyJaxrsServer _netty;
    private ResteasyDeployment _deployment;
    private Injector _injector;
    ShiroFilter _shiroFilter;
    List<ChannelHandler> _channelHandlers;

    /**
     * The ShiroFilter is built here, and it pulls its logic beans from the injector in its own
     * constructor, so those bindings must already exist when this server is constructed.
     */
    public RestfulServer(String ip, int port, String authorization, Injector injector, ChannelHandler... handle) {
        this._serverIP = ip;
        this._port = port;
        this._injector = injector;
        this._channelHandlers = Lists.newArrayList(handle);
        this._shiroFilter = new ShiroFilter(authorization, injector);
    }

    public void Start() throws Exception {
        // An empty bind path and a null security domain are used; the returned deployment is the
        // one taken back from the started server.
        this._deployment = start("", null);

        log("Listening on:" + this._serverIP + ":" + this._port);
        log("has stared");
    }

    private void log(String msg) {
        if (logger.isInfoEnabled()) {
            logger.info("RestfulServer process [" + this._name + "]:" + msg);
        }
    }

    /**
     * This overload sets an empty root path and no security domain, and does not register the
     * ShiroFilter.
     */
    private void start(ResteasyDeployment deployment) throws Exception {
        this._netty = new MyNettyJaxrsServer();
        this._netty.setDeployment(deployment);
        this._netty.setPort(this._port);
        this._netty.setRootResourcePath("");
        this._netty.setSecurityDomain(null);
        _netty.setCustomHandlers(_channelHandlers);

        this._netty.start();
    }

    private ResteasyDeployment start(String bindPath, SecurityDomain domain) throws Exception {
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.setSecurityEnabled(true);
        // The provider factory is the global ResteasyProviderFactory instance, so the filter
        // registered below lands on that shared factory.
        deployment.setProviderFactory(ResteasyProviderFactory.getInstance());
        deployment.setProviders(Lists.newArrayList(new ApplicationExceptionHandler()));

        Map<Key<?>, Binding<?>> bindings = this._injector.getBindings();
        for (Key<?> key : bindings.keySet()) {
            Type annotationType = key.getAnnotationType();
            // Only keys carrying the NettyController annotation type are deployed, and their type
            // must be a plain class, because a parameterized type would make the Class cast throw
            // ClassCastException.
            if (annotationType != null && annotationType == NettyController.class) {
                Type type = key.getTypeLiteral().getType();
                // Resource instances come from the injector's provider for the class, so their
                // scope follows the Guice binding.
                deployment.getResourceFactories().add(new GuiceResourceFactory(this._injector.getProvider((Class<?>) type), (Class<?>) type));
            }
        }

        return start(bindPath, domain, deployment);
    }

    private ResteasyDeployment start(String bindPath, SecurityDomain domain, ResteasyDeployment deployment) throws Exception {
        this._netty = new MyNettyJaxrsServer();
        this._netty.setDeployment(deployment);
        this._netty.setPort(this._port);
        this._netty.setRootResourcePath(bindPath);
        this._netty.setSecurityDomain(domain);

        //注册filter
        deployment.getProviderFactory().getContainerRequestFilterRegistry().registerSingleton(_shiroFilter);

        _netty.setCustomHandlers(_channelHandlers);
        this._netty.start();
        return this._netty.getDeployment();
    }

    /**
     * Stop errors are only printed, and _netty is cleared either way, so a second stop does
     * nothing.
     */
    public void stop() {
        if (this._netty != null) {
            try {
                this._netty.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this._netty = null;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Startup failures are printed and not rethrown, so the lifecycle caller is not told that the
     * server failed to start.
     */
    protected void execStart() {
        try {
            Start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void execStop() {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
