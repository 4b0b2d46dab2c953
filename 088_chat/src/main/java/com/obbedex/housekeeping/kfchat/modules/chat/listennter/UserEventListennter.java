/*
 * Handles Socket.IO events from end users and forwards them to the same KFLogicImpl that serves
 * agents. user/login hands the connection and token to onLogin4Client, and user/msg hands each
 * text and its connection to onClientUserMsg. Unlike the agent listener, neither handler checks a
 * login flag here.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.listennter;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.kfchat.modules.chat.service.KFLogicImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket.io 事件监听
 * 服务监听后注册.addListeners
 */
@Singleton
public class UserEventListennter {
    private final Logger logger = LoggerFactory.getLogger(UserEventListennter.class);
    @Inject
    KFLogicImpl _kfLogic;

    /**
     * 连接事件
     * @param client
     */
    @OnConnect
    public void onConnect(SocketIOClient client) {
        System.err.println("建立连接");
    }


    /**
     * 用户登录
     * @param client
     * @param token
     */
    @OnEvent(value = "user/login")
    public void onLogin(SocketIOClient client, String token) {
        logger.info("user session {} login,time:{}", client.getSessionId(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
        // Nothing here disconnects on a failed login; any such handling is left to onLogin4Client.
        _kfLogic.onLogin4Client(client, token);
    }

    /**
     * 接收用户消息
     * @param client
     * @param message
     */
    @OnEvent(value = "user/msg")
    public void onMsg(SocketIOClient client, String message) {
        logger.info("receive user msg: {}", message);
        _kfLogic.onClientUserMsg(client, message);
    }
}
