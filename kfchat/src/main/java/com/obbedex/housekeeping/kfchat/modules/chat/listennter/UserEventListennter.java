/*
 * Receives socket events from end customers identified by a WeChat-linked token and forwards them
 * to the shared KFLogicImpl. Sending a message is what registers the customer's socket for agent
 * replies. The history event reads only the customer's own stored list and needs no earlier
 * message.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.listennter;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.kfchat.modules.chat.service.KFLogicImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class UserEventListennter extends EventListennter {
    private final static Logger logger = LoggerFactory.getLogger(UserEventListennter.class);


    @Inject
    KFLogicImpl _kfLogic;

    @OnConnect
    public void onConnect(SocketIOClient client) {
        System.err.println("建立连接");
    }

    // 用户发消息
    @OnEvent("user/msg")
    public void onMsg(SocketIOClient client, String token, String message) {
        // Validation, caching of this socket and fan-out to agents all happen inside
        // onClientUserMsg.
        logger.info("receive user msg: {}", message);
        _kfLogic.onClientUserMsg(client, token, message);
    }

    // 历史消息
    @OnEvent("user/history/msglist")
    public void onHistoryMsgList(SocketIOClient client, String token, Integer pageNo, Integer pageSize) {
        logger.info("history user token: {}", token);
        // Both a missing token and a failing lookup come back as null here, so either case closes
        // the socket.
        OrgUser4WechatEntity orgUser = _kfLogic.getWechatUserByToten(token);
        if (orgUser == null) {
            logger.error("用户未进入系统, token:{}", token);
            client.disconnect();
            return;
        }
        // This is the same id derivation used when messages are stored, so it reads the customer's
        // own list.
        String userId = KFLogicImpl.getUserId(orgUser);
        List<String> msgList = _kfLogic.getUserMsgList(userId, pageNo, pageSize);
        client.sendEvent(MSG_USER_MSGS_LIST, msgList);
    }


}
