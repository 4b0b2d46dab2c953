/*
 * Runs the Socket.IO server as a lifecycle service. Starting builds a server from the global
 * config, registers the agent and customer listeners on it and starts it, and stopping stops that
 * server. Host and port come from the APP.GLOBAL.CONF map with defaults. Both listeners share one
 * server and port and are told apart by the kf/ and user/ prefixes of their event names.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.service;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.kfchat.modules.chat.listennter.KFEventListennter;
import com.obbedex.housekeeping.kfchat.modules.chat.listennter.UserEventListennter;
import com.obbedex.mycommon.MapConfig;
import com.obbedex.mycommon.service.ILifeService;
import com.obbedex.mycommon.service.LifeServiceSupport;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天相关服务
 */

@Singleton
public class ChatService extends LifeServiceSupport implements ILifeService {
    private final Logger logger = LoggerFactory.getLogger(ChatService.class);

    private String _name = "chatService";
    private static Map<String, SocketIOClient> clientsMap = new HashMap<>();

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;


    @Inject
    UserEventListennter _userListener;
    @Inject
    KFEventListennter _kfListener;


    @Override
    public String getName() {
        return _name;
    }

    @Override
    protected void execStart() {
        // start logs and swallows any error from building or starting the server, so none escapes
        // execStart.
        start();
    }


    @Override
    protected void execStop() {
        _socketServer.stop();
    }

    private Configuration getConfig() {
        int prot = MapConfig.getInt("port", _conf, 9092);
        String localHost = MapConfig.getString("localHost", _conf, "127.0.0.1");
        logger.info("chat config {}:{}", localHost, prot);
        Configuration config = new Configuration();
        config.setHostname(localHost);
        config.setPort(prot);

        // Caps HTTP request bodies at 1024 * 1024 = 1048576 bytes.
        config.setMaxHttpContentLength(1024 * 1024);
        SocketConfig sc = new SocketConfig();
        // Lets the port be bound again right after a restart while old sockets are still closing.
        sc.setReuseAddress(true);
        config.setSocketConfig(sc);
        return config;
    }

    /**
     * Set only by start and read by execStop.
     */
    SocketIOServer _socketServer;

    private SocketIOServer getServer() throws InterruptedException {
        SocketIOServer server = new SocketIOServer(getConfig());
        // Listeners must be added before start; the library scans each one for its annotated
        // handlers.
        server.addListeners(_kfListener);
        server.addListeners(_userListener);
        return server;
    }


    void start() {
        try {
            _socketServer = getServer();
            _socketServer.start();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


}
