/*
 * Receives socket events from customer-service agents and hands them to the shared KFLogicImpl
 * singleton. Login puts the socket in the agent pool of its corp, and the scheduled customer-list
 * push reaches only sockets in that pool. The send and history events check the token again on
 * every call instead of relying on an earlier login. History is served only for customers still in
 * the in-memory client cache, and it is read from the same Redis list that the logic writes to.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.listennter;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.UserClientBean;
import com.obbedex.housekeeping.kfchat.modules.chat.service.KFLogicImpl;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class KFEventListennter extends EventListennter {
    private final static Logger logger = LoggerFactory.getLogger(KFEventListennter.class);


    /**
     * KFLogicImpl is a singleton, so this is the same instance the customer listener uses, and
     * both sides see one client cache.
     */
    @Inject
    KFLogicImpl _kfLogic;

    @OnConnect
    public void onConnect(SocketIOClient client) {
        System.err.println("建立连接");
    }

    @OnEvent("kf/login")
    public void onLogin(SocketIOClient client, String token) {
        logger.info("kf login token {},time:{}", token, TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
        // Empty tokens are ignored inside; unknown tokens get a tip and a disconnect.
        _kfLogic.onLogin4Kf(client, token);
    }


    // 客服发消息，客户类
    @OnEvent("kf/2cmsg")
    public void onMsg(SocketIOClient client, String token, String clientUserId, String message) {
        logger.info("receive user msg: {}", message);
        // clientUserId is looked up as a key of the in-memory client cache, that is, a value
        // produced by KFLogicImpl.getUserId.
        _kfLogic.sendMsg2Client(client, token, clientUserId, message);
    }

    // 历史消息
    @OnEvent("kf/history/msglist")
    public void onHistoryMsgList(SocketIOClient client, String token, String clientUserId, Integer pageNo, Integer pageSize) {
        logger.info("kf history user token: {}", token);
        // Non-agents are told so and dropped before any customer lookup.
        PlatformUserEntity kfUser = _kfLogic.getKfUserByToken(token);
        if (kfUser == null) {
            client.sendEvent(MSG_TIP, "您不是客服");
            client.disconnect();
            return;
        }
        // Returns with no reply when the customer is not cached, and the cache holds only
        // customers who have sent a message and have not yet been pruned as offline.
        UserClientBean userClientBean = _kfLogic.getUserClient(clientUserId);
        if (userClientBean == null) {
            return;
        }
        // Null page values fall back to the newest eleven entries; see getUserMsgList.
        List<String> msgList = _kfLogic.getUserMsgList(userClientBean.getUserId(), pageNo, pageSize);
        client.sendEvent(MSG_USER_MSGS_LIST, msgList);
    }


}
