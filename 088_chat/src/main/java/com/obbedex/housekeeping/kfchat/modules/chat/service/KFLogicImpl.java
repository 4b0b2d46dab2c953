/*
 * Keeps in-memory registries of agent and end-user socket sessions and relays chat text between
 * them. Each login handler validates a token through an injected user service and, on success,
 * stores the socket under its session id. Agents are grouped under a corp id fixed at 1. A client
 * message goes to the agent remembered for that client's session, or to a randomly chosen agent
 * when none is remembered or its channel is closed, and that choice is stored for later messages.
 * Agent replies reach the client through sendMsg2Client, addressed by the client's session id.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.service;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.KfUserBean;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.UserClientBean;
import com.obbedex.mycommon.utils.MyRandomUtils;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class KFLogicImpl {
    private final Logger logger = LoggerFactory.getLogger(KFLogicImpl.class);

    @com.google.inject.Inject
    IOrgUser4WeixinService _orgUser4WechatService;
    @com.google.inject.Inject
    IPlatformUserService _kfUserService;

    /**
     * 客户端缓存
     * key: sessionId
     */
    Map<String, UserClientBean> _clientCacheMap;
    /**
     * 客服缓存<br>
     * key: sessionId
     */
    Map<Long, Map<String, KfUserBean>> _kfClientsCacheMap;

    /**
     * Maps a client session id to the session id of its assigned agent; only onClientUserMsg
     * writes it, and getKfClient resolves the stored value.
     */
    Map<String, String> _client2KfCacheMap;

    /**
     * The maps are concurrent, so single-key get, put and putIfAbsent stay atomic when several
     * socket events call in at once.
     */
    @Inject
    public KFLogicImpl() {
        _clientCacheMap = Maps.newConcurrentMap();
        _kfClientsCacheMap = Maps.newConcurrentMap();
        _client2KfCacheMap = Maps.newConcurrentMap();
    }

    /**
     * Returns null for an empty token, and also when the lookup throws (after logging), so callers
     * treat a failed lookup like an unknown token.
     */
    public OrgUser4WechatEntity getWechatUserByToten(String token) {
        if (StringUtils.isEmpty(token)) return null;
        try {
            OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);
            return orgUser;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Follows the same null-on-empty and null-on-exception pattern as the client lookup, using the
     * platform user service.
     */
    public PlatformUserEntity getKfUserByToken(String token){
        if (StringUtils.isEmpty(token)) return null;
        try {
            PlatformUserEntity kfUser = _kfUserService.getUserByToken(token);
            return kfUser;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns a live view of the corp's agent beans, or null when no agent of that corp has logged
     * in yet.
     */
    private Collection<KfUserBean> getKFClients(Long corpId) {
        Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
        if (corpKfClients == null) {
            return null;
        }
        return corpKfClients.values();
    }

    /**
     * 获取客服
     * @param corpId
     * @param sessionId
     * @return
     */
    KfUserBean getKfClient(Long corpId, String sessionId) {
        // Returns null when either the corp has no agent map or the session id is not registered
        // in it.
        Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
        if (corpKfClients == null) {
            return null;
        }
        return corpKfClients.get(sessionId);
    }

    public Collection<UserClientBean> getUserClients() {
        return _clientCacheMap.values();
    }

    /**
     * Registers an agent socket after token validation; any exception is logged and swallowed, so
     * the caller gets no failure signal.
     */
    public void onLogin4Kf(SocketIOClient client, String token, MsgResponse msgResponse) {
        if (StringUtils.isEmpty(token)) return;
        try {
            PlatformUserEntity kfUser = getKfUserByToken(token);
            if (kfUser == null) {
                logger.error("kf session {} login failed", client.getSessionId());
                return;
            }
            // Fixed corp id; onClientUserMsg uses the same value, which is what lets clients find
            // agents registered here.
            Long corpId = 1L;
            Map<String, KfUserBean> kfClients = _kfClientsCacheMap.get(corpId);
            if (kfClients == null) {
                kfClients = Maps.newConcurrentMap();
                _kfClientsCacheMap.putIfAbsent(corpId, kfClients);
            }
            //添加进
            KfUserBean kf = new KfUserBean();
            kf.setSocketClient(client);
            kf.setSessionId(client.getSessionId().toString());
            // putIfAbsent keeps the first bean if the same session logs in twice.
            kfClients.putIfAbsent(client.getSessionId().toString(), kf);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Only the token is checked; the resolved user entity is not kept, just the socket and its
     * session id.
     */
    public void onLogin4Client(SocketIOClient client, String token){
        if (StringUtils.isEmpty(token)) {
            return;
        }
        if (getWechatUserByToten(token) == null) {
            logger.error("client session {} login failed", client.getSessionId());
            return;
        }
        UserClientBean userBean = new UserClientBean();
        userBean.setSocketClient(client);
        userBean.setSessionId(client.getSessionId().toString());

        _clientCacheMap.putIfAbsent(client.getSessionId().toString(), userBean);
    }

    public void onClientUserMsg(SocketIOClient client, String msgText) {
        if (StringUtils.isEmpty(msgText)) {
            return;
        }

        Long corpId = 1l;
        String clientSessionId = client.getSessionId().toString();
        // For example, a client whose session was earlier paired with agent session A resolves A
        // here and skips reassignment while A's channel stays open.
        String kfSessionId = _client2KfCacheMap.get(clientSessionId);
        KfUserBean kfUser = kfSessionId == null ? null : getKfClient(corpId, kfSessionId);
        // Reassigns when no agent is remembered, the remembered session is no longer in the corp
        // map, or its socket channel has closed.
        if (kfUser == null || !kfUser.getSocketClient().isChannelOpen()) {
            //客服已经过期失效或者不存在，此时应该重新分配客服
            Collection<KfUserBean> kfClients = getKFClients(corpId);
            if (kfClients == null || kfClients.isEmpty()) {
                logger.error("没有客服在线");
                return;
            }

            //随机分配客服处理
            int index = (int) MyRandomUtils.random(0L, kfClients.size());
            // The pick indexes a snapshot array of the agents present at this moment.
            kfUser = kfClients.toArray(new KfUserBean[0])[index];
            // Overwrites any earlier pairing so later messages from this client go straight to the
            // newly chosen agent.
            _client2KfCacheMap.put(clientSessionId, kfUser.getSocketClient().getSessionId().toString());
        }
        //给客服发消息
        kfUser.getSocketClient().sendEvent("msg", clientSessionId, msgText);
    }

    /**
     * Agents receive the client session id alongside the text, which is the id they pass here; the
     * client gets only the text. Messages to an unknown or closed client are logged and dropped.
     */
    public void sendMsg2Client(String clientUserSessionId, String msgText) {
        UserClientBean client = _clientCacheMap.get(clientUserSessionId);

        if (client == null) {
            logger.error("用户已经离线");
            return;
        }
        if (!client.getSocketClient().isChannelOpen()) {
            logger.error("用户已经离线");
            return;
        }
        //给客户发消息
        client.getSocketClient().sendEvent("msg", msgText);
    }
}
