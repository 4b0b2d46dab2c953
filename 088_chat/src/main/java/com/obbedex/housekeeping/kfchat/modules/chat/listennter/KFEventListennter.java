/*
 * Handles Socket.IO events from support agents and passes them to KFLogicImpl. A kf/login event
 * runs the login check and, on success, marks the connection with a kfLogin flag. kf/2cmsg relays
 * an agent's message to a user session only when that flag is set, so login must come first on the
 * same connection.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.listennter;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.kfchat.modules.chat.service.KFLogicImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket.io 事件监听
 * 服务监听后注册.addListeners
 */
@Singleton
public class KFEventListennter {
    private final Logger logger = LoggerFactory.getLogger(KFEventListennter.class);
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
     * 客服登录，失败时回发消息并断开连接
     * @param client
     * @param token
     */
    @OnEvent(value = "kf/login")
    public void onLogin(SocketIOClient client, String token) {
        logger.info("kf session {} login,time:{}", client.getSessionId(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
        ObjMsgResponse msgResponse = new ObjMsgResponse();
        // The code starts at 0, so only a negative value written by onLogin4Kf counts as failure.
        // For example, a code of -1 sends its msg text and closes the socket.
        msgResponse.setCode(0L);
        _kfLogic.onLogin4Kf(client, token, msgResponse);
        if (msgResponse.getCode() < 0) {
            client.sendEvent("msg", msgResponse.getMsg());
            client.disconnect();
        } else if (_kfLogic.getKfUserByToken(token) != null) {
            client.set("kfLogin", Boolean.TRUE);
        }
    }

    /**
     * 接收人工发来的消息
     * @param client
     * @param message
     */
    @OnEvent(value = "kf/2cmsg")
    public void onMsg(SocketIOClient client, String userClientSessonId, String message) {
        // Connections without the kfLogin flag from onLogin are ignored silently.
        if (!client.has("kfLogin")) {
            return;
        }
        logger.info("receive user msg: {}", message);
        _kfLogic.sendMsg2Client(userClientSessonId, message);
    }

    /**
     * 获取连接的用户列表
     * @param client
     * @param message
     */
    @OnEvent(value = "kf/getClients")
    public void getClients(SocketIOClient client, String message) {
        logger.info("receive user msg: {}", message);
        _kfLogic.getUserClients();
    }
}
