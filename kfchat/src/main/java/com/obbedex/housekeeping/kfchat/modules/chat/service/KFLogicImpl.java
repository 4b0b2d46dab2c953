/*
 * Keeps the in-memory state of a customer-service chat and moves messages between customers and
 * agents. Agents are pooled per corpId when they log in, and customers are cached under a derived
 * user id when they send a message. Each message is pushed to live sockets and appended to a
 * per-customer Redis list, which serves as history. A fixed-delay task pushes each corp's customer
 * list to its online agents and drops customers whose sockets went offline. Both caches live only
 * in this process.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.service;

import static com.obbedex.housekeeping.kfchat.modules.chat.listennter.EventListennter.MSG_MSG;
import static com.obbedex.housekeeping.kfchat.modules.chat.listennter.EventListennter.MSG_TIP;
import static com.obbedex.housekeeping.kfchat.modules.chat.listennter.EventListennter.MSG_USER_STATE;
import static com.obbedex.housekeeping.kfchat.modules.chat.listennter.EventListennter.MSG_USER_STATE_LIST;

import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.KfUserBean;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.UserBean;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.UserClientBean;
import com.obbedex.housekeeping.kfchat.modules.chat.bean.UserMsgBean;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class KFLogicImpl {
    private final static Logger logger = LoggerFactory.getLogger(KFLogicImpl.class);

    @Inject
    IOrgUser4WeixinService _orgUser4WechatService;
    @Inject
    IPlatformUserService _kfUserService;

    /**
     * Written on every customer message and pruned by refreshClientInfo; agents can reply only to
     * customers found here.
     */
    Map<String, UserClientBean> _clientCacheMap;// key： orgUser userId
    // 多渠道客服池  key: corpId val- map（kf userId）
    Map<Long, Map<String, KfUserBean>> _kfClientsCacheMap;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;

    //缓存时间3天,按秒
    private static final int _CACHE_TIME = 3 * TimeUtils.DAY_SECONDS;

    /**
     * Name of the Redis group that holds every message list; getCacheClient resolves it on each
     * call.
     */
    private final String _cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public KFLogicImpl(IScheduleService scheduleService) {
        // Concurrent maps, because socket event handlers and the scheduled task use them from
        // different threads.
        _clientCacheMap = Maps.newConcurrentMap();
        _kfClientsCacheMap = Maps.newConcurrentMap();
        // Schedules refreshClientInfo through MyScheduleThread, passing one minute and five
        // minutes in milliseconds as its timing arguments.
        scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1),
                1 * TimeUnit.MINUTES.toMillis(5));
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
    }

    /**
     * Null means no usable user: an empty token and a lookup exception both map to null, the
     * exception after being logged.
     */
    public OrgUser4WechatEntity getWechatUserByToten(String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        try {
            OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);
            return orgUser;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same contract as the WeChat lookup (null on an empty token or an error), run against the
     * platform user service.
     */
    public PlatformUserEntity getKfUserByToken(String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        try {
            PlatformUserEntity kfUser = _kfUserService.getUserByToken(token);
            return kfUser;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    private final static String VERSION = "hk.v1.0.1_";
    // 用户消息缓存key
    private final static String CACHE_USER_MSGS_KEY = VERSION + "kf_msg_user_msgs_cache_%s";

    // 记录用户消息
    void addMsg4User(OrgUserEntity orgUser, String msg) {
        // A null user or empty text is dropped without being stored.
        if (orgUser == null || StringUtils.isEmpty(msg)) {
            return;
        }
        try {
            IRedis redis = getCacheClient();
            String userId = getUserId(orgUser);
            // One list per customer id, shared with addMsg4Kf, so it holds both directions of the
            // conversation.
            String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userId);
            // 存储
            UserMsgBean msgBean = new UserMsgBean();
            // The id is the user id followed by the time in milliseconds, e.g. id "u" at 1000 ms
            // gives "u1000".
            msgBean.setMsgId(userId + System.currentTimeMillis());
            msgBean.setMsg(msg);
            msgBean.setMsgTime(System.currentTimeMillis());
            msgBean.setMsgType(C_MSG_TYPE);
            msgBean.setUserId(userId);
            msgBean.setMsgUserId(userId);
            msgBean.setMsgUserName(orgUser.getUserName());
            msgBean.setMsguserHeadImg(orgUser.getHeadImage());
            // lpush puts the newest message at index 0. expire restarts the three-day timer on
            // every write, so a list lives three days past its last message.
            redis.lpush(cacheKey, JSONObject.toJSONString(msgBean));
            redis.expire(cacheKey, _CACHE_TIME);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    // 记录客服发给用户的消息
    void addMsg4Kf(OrgUserEntity kfUser, OrgUserEntity orgUser, String msg) {
        if (kfUser == null || orgUser == null || StringUtils.isEmpty(msg)) {
            return;
        }
        try {
            IRedis redis = getCacheClient();
            // Stored under the customer's id, not the agent's, with msgUserId naming the agent as
            // the sender.
            String userId = getUserId(orgUser); // 客户
            String kfUserId = getUserId(kfUser);
            String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userId);
            // 存储
            UserMsgBean msgBean = new UserMsgBean();
            msgBean.setMsgId(userId + kfUserId + System.currentTimeMillis());
            msgBean.setUserId(userId);
            msgBean.setMsg(msg);
            msgBean.setMsgTime(System.currentTimeMillis());
            msgBean.setMsgType(K_MSG_TYPE);
            msgBean.setMsgUserId(kfUserId);
            msgBean.setMsgUserName(kfUser.getUserName());
            msgBean.setMsguserHeadImg(kfUser.getHeadImage());
            redis.lpush(cacheKey, JSONObject.toJSONString(msgBean));
            redis.expire(cacheKey, _CACHE_TIME);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * Reads one page of a customer's list with Redis LRANGE, whose stop index is inclusive; any
     * error yields an empty list.
     */
    public List<String> getUserMsgList(String userId, Integer pageNo, Integer pageSize) {
        try {
            IRedis redis = getCacheClient();
            String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userId);
            // Unless both page values are given, the range 0 to 10 returns up to the eleven newest
            // entries.
            Integer startIndex = 0;
            Integer stopIndex = 10;
            if (pageNo != null && pageSize != null) {
                // pageNo is zero-based: pageNo 2 with pageSize 20 gives indexes 40 to 59, the 41st
                // to 60th newest messages.
                startIndex = pageNo * pageSize;
                stopIndex = startIndex + pageSize - 1;
            }
            List<String> list = redis.lrange(cacheKey, startIndex, stopIndex);
            return list;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

    /**
     * The key is the entity id followed by its user type, so an agent and a customer with the same
     * numeric id get different keys as long as their types differ; a null entity maps to "1".
     */
    public static String getUserId(OrgUserEntity orgUser) {
        if (orgUser == null) {
            return "1";
        }
        return ("" + orgUser.getId() + UserTypeEnum.getUserType(orgUser));
    }


    /**
     * 根据企业获取客服列表
     */
    private Collection<KfUserBean> getKFClients(Long corpId) {
        // Returns the live values view of the corp's map, or null when no agent of that corp has
        // logged in.
        Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
        if (corpKfClients == null) {
            return null;
        }
        return corpKfClients.values();
    }

    /**
     * 根据渠道取渠道内客服，未做到几台之间共享状态
     */
    KfUserBean getKfClient(Long corpId, String userId) {
        Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
        if (corpKfClients == null) {
            return null;
        }
        return corpKfClients.get(userId);
    }

    /**
     * msgType values in stored messages: 1 for a message an agent sent, 0 for one a customer sent.
     */
    private final static int K_MSG_TYPE = 1;
    private final static int C_MSG_TYPE = 0;


    // 客服token登入处理
    public void onLogin4Kf(SocketIOClient client, String token) {
        // An empty token is ignored with no reply, unlike an unknown token.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        try {
            PlatformUserEntity kfUser = getKfUserByToken(token);
            if (kfUser == null) {
                client.sendEvent(MSG_TIP, "登陆失败");
                client.disconnect();
                logger.info("kf {} 登陆失败", token);
                return;
            }
            // 区分连接客服属于哪个企业
            Long corpId = kfUser.getCorpId();
            String kfUserId = getUserId(kfUser);
            logger.info("kf corpId: {} userId:{}", corpId, kfUserId);
            // Creates the corp's pool on the first login; the put below replaces any earlier entry
            // of the same agent, so the newest socket wins.
            Map<String, KfUserBean> kfClients = _kfClientsCacheMap.get(corpId);
            if (kfClients == null) {
                kfClients = Maps.newConcurrentMap();
                _kfClientsCacheMap.putIfAbsent(corpId, kfClients);
            }
            KfUserBean kf = new KfUserBean();
            kf.setUserId(kfUserId);
            kf.setSocketClient(client);
            kf.setOrgUser(kfUser);
            kfClients.put(kf.getUserId(), kf);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    // 客户发送消息
    public void onClientUserMsg(SocketIOClient client, String token, String msgText) {
        // Empty text returns before the token is checked, so nothing is cached or stored.
        if (StringUtils.isEmpty(msgText)) {
            return;
        }
        OrgUser4WechatEntity orgUser = getWechatUserByToten(token);
        if (orgUser == null) {
            client.sendEvent(MSG_TIP, "不支持的客户类型");
            client.disconnect();
            return;
        }
        String userId = getUserId(orgUser);
        logger.info("client:{} userid:{} send msg:{}", orgUser.getUserName(), userId, msgText);
        // Caching on every message keeps this customer's newest socket, which sendMsg2Client then
        // uses for replies.
        addUserClient(orgUser, client);
        String userStateMsg = UserBean.toClientMsg(orgUser, userId, client);
        Long corpId = orgUser.getCorpId();
        // 用户发送消息时，把用户信息和消息发给该渠道的所有客服
        Collection<KfUserBean> kfUserCl = getKFClients(corpId);
        if (kfUserCl == null) {
            logger.error("没有一个客服");
            // 存储用户消息
            addMsg4User(orgUser, msgText);
            return;
        }
        for (KfUserBean kfUser : kfUserCl) {
            // Each agent gets the customer's state and then the text, as two separate events.
            kfUser.getSocketClient().sendEvent(MSG_USER_STATE, userStateMsg);
            kfUser.getSocketClient().sendEvent(MSG_MSG, msgText);
        }
        // 存储用户消息
        addMsg4User(orgUser, msgText);
    }


    // 发送给用户的消息
    public void sendMsg2Client(SocketIOClient kfSocket, String kfToken, String clientUserId, String msgText) {
        // The checks run in this order: agent token, cached customer, same corp, open customer
        // socket. The message is sent and stored only after all four pass.
        PlatformUserEntity kfUser = getKfUserByToken(kfToken);
        if (kfUser == null) {
            kfSocket.sendEvent(MSG_TIP, "您不是客服");
            kfSocket.disconnect();
            return;
        }
        UserClientBean client = _clientCacheMap.get(clientUserId);
        if (client == null) {
            logger.error("找不到客户: client userId:{}", clientUserId);
            kfSocket.sendEvent(MSG_TIP, "用户已经离线");
            return;
        }
        // Objects.equals also treats two null corp ids as equal; a mismatch returns without
        // telling the agent.
        if (!Objects.equals(kfUser.getCorpId(), client.getOrgUser().getCorpId())) {
            logger.error("客户不属于该企业: client userId:{}", clientUserId);
            return;
        }
        if (!client.getSocketClient().isChannelOpen()) {
            // Replies with the customer's state instead of a tip; the entry stays cached until the
            // scheduled refresh finds it offline.
            kfSocket.sendEvent(MSG_USER_STATE, client.toClientMsg());
            logger.error("用户已经离线");
            return;
        }
        client.getSocketClient().sendEvent(MSG_MSG, msgText);
        // Stored only after the send call.
        addMsg4Kf(kfUser, client.getOrgUser(), msgText);
    }


    public void removeUserClient(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        _clientCacheMap.remove(userId);
    }

    public UserClientBean getUserClient(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        return _clientCacheMap.get(userId);
    }

    /**
     * Exceptions are logged and swallowed, so a failure here leaves the customer unreachable for
     * replies while the message still goes out.
     */
    private void addUserClient(OrgUserEntity orgUser, SocketIOClient client) {
        try {
            String userId = getUserId(orgUser);
            UserClientBean userBean = new UserClientBean();
            userBean.setUserId(userId);
            userBean.setSocketClient(client);
            userBean.setOrgUser(orgUser);
            _clientCacheMap.put(userBean.getUserId(), userBean);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Scans the whole cache and keeps the customers of the given corp; any exception during the
     * scan yields an empty list rather than a partial one.
     */
    List<UserClientBean> getUserClients(Long corpId) {
        if (corpId == null) {
            return Lists.newArrayList();
        }
        try {
            List<UserClientBean> userList = Lists.newArrayList();
            for (Map.Entry<String, UserClientBean> userClientEntry : _clientCacheMap.entrySet()) {
                UserClientBean user = userClientEntry.getValue();
                if (user == null || user.getOrgUser().getCorpId().longValue() != corpId.longValue()) {
                    continue;
                }
                userList.add(user);
            }
            return userList;
        } catch (Exception e) {

        }
        return Lists.newArrayList();
    }


    /**
     * For each corp that has both agents and cached customers, builds one state message per
     * customer, drops customers whose isOnLine is false, and sends the list to every online agent.
     * Offline customers are added to the list before they are removed, so agents receive their
     * final state once. The counts are totals over all corps and are only logged.
     */
    private void refreshClientInfo() {
        try {
            int kfOnlineCount = 0;
            int userOnlineCount = 0;
            Set<Long> corpSets = _kfClientsCacheMap.keySet();
            for (Long corpId : corpSets) {
                Collection<KfUserBean> kfCl = getKFClients(corpId);

                if (kfCl == null || kfCl.isEmpty()) {
                    continue;
                }
                List<UserClientBean> userList = getUserClients(corpId);
                if (userList == null || userList.isEmpty()) {
                    continue;
                }
                List<String> userStateMsgList = Lists.newArrayList();
                for (UserClientBean user : userList) {
                    userStateMsgList.add(user.toClientMsg());
                    if (!user.isOnLine()) {
                        removeUserClient(user.getUserId());
                        continue;
                    }
                    userOnlineCount++;
                }
                for (KfUserBean kf : kfCl) {
                    if (!kf.isOnLine()) {
                        continue;
                    }
                    kfOnlineCount++;
                    kf.getSocketClient().sendEvent(MSG_USER_STATE_LIST, userStateMsgList);
                }
            }
            logger.info("在线客服人数:{}, 在线客户人数:{}", kfOnlineCount, userOnlineCount);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }


    /**
     * Holds the service through the field set in its constructor. The catch keeps refresh errors
     * from leaving run, and the timestamp is logged either way.
     */
    private static class MyScheduleThread implements Runnable {
        KFLogicImpl _selfService;

        public MyScheduleThread(KFLogicImpl service) {
            this._selfService = service;
        }

        @Override
        public void run() {
            try {
                _selfService.refreshClientInfo();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            logger.info("kf schedule : {}", TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
        }
    }


}
