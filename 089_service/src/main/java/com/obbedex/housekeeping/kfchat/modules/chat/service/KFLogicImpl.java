/*
 * Runs a customer service chat over Socket.IO. Agents log in by token and are kept per corp in
 * _kfClientsCacheMap, and customers are registered in _clientCacheMap each time they send a
 * message. A customer message goes to every agent of the customer's corp and is appended to a
 * Redis list keyed by that customer. An agent reply goes to the customer's socket and is appended
 * to the same list, so getUserMsgList reads both sides of one conversation. A scheduled task
 * shares both concurrent maps with the socket handlers, pushing each corp's customer list to its
 * online agents and then dropping offline customers.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.service;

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

	private static final Logger logger = LoggerFactory.getLogger(KFLogicImpl.class);
	@Inject
	IOrgUser4WeixinService _orgUser4WechatService;
	@Inject
	IPlatformUserService _kfUserService;
	/**
	 * Customer sockets keyed by getUserKey of the customer; each message from the same customer
	 * replaces the entry, so it holds the socket the customer last sent from.
	 */
	Map<String, UserClientBean> _clientCacheMap;
	/**
	 * Agents grouped by corpId, then keyed by getUserKey of the agent; an inner map is created on
	 * the first login for a corp, and this class does not remove it when its agents go offline.
	 */
	Map<Long, Map<String, KfUserBean>> _kfClientsCacheMap;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	/**
	 * History lifetime passed to Redis expire, three times TimeUtils.DAY_SECONDS; it is renewed on
	 * every appended message, so a list lasts that long after its last message.
	 */
	private final static int _CACHE_TIME = 3 * TimeUtils.DAY_SECONDS;
	private final String _cacheServiceName = "core_cache_group_entity_0";

	private final static String VERSION = "hk.v1.0.3_";
	/**
	 * %s is filled with the customer's user key; changing VERSION moves every history to new keys,
	 * leaving old lists unread until they expire.
	 */
	private final static String CACHE_USER_MSGS_KEY = VERSION + "kf_msg_user_msgs_cache_%s";

	@Inject
	public KFLogicImpl(IScheduleService scheduleService) {
		_clientCacheMap = Maps.newConcurrentMap();
		_kfClientsCacheMap = Maps.newConcurrentMap();

		// The TimeUnit conversions give 60000 and 300000 ms; the task holds this instance, so it
		// works on the same maps as the socket handlers.
		scheduleService.addFixedDelayTask(new MyScheduleThread(this), TimeUnit.MINUTES.toMillis(1), 1 * TimeUnit.MINUTES.toMillis(5));// 每5分钟刷新客户状态并移除离线客户

	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}

	/**
	 * Returns null for an empty token, an unknown token or a failed lookup; onClientUserMsg treats
	 * null as a rejected customer and disconnects.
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
	 * Same null contract for agents; onLogin4Kf, onPing and sendMsg2Client all read null as not an
	 * agent.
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

	/**
	 * Stores a customer message under the customer's own key with msgType 0; a null user or empty
	 * text stores nothing, and Redis errors are only logged.
	 */
	void addMsg4User(OrgUserEntity orgUser, String msg) {
		if (orgUser == null || StringUtils.isEmpty(msg)) {
			return;
		}
		try {
			IRedis redis = getCacheClient();
			String userKey = KFLogicImpl.getUserKey(orgUser);

			String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userKey);
			UserMsgBean msgBean = new UserMsgBean();
			// The id is the user key followed by the epoch millis, e.g. key "123" at 1000 gives
			// "1231000".
			msgBean.setMsgId(userKey + System.currentTimeMillis());
			msgBean.setMsg(msg);
			msgBean.setMsgTime(System.currentTimeMillis());
			msgBean.setMsgType(0);
			msgBean.setUserId(orgUser.getId());
			msgBean.setUserType(UserTypeEnum.getUserType(orgUser));
			msgBean.setUserName(orgUser.getUserName());
			msgBean.setUserHeadImg(orgUser.getHeadImage());
			// User messages and agent replies are both pushed to the tail of the list, so LRANGE
			// returns them in the order they were sent.
			redis.rpush(cacheKey, JSONObject.toJSONString(msgBean));
			// Expiry is reset after each push, so an active conversation keeps its whole history.
			redis.expire(cacheKey, _CACHE_TIME);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Agent replies go into the customer's list, not the agent's, with msgType 1 and the agent's
	 * id, name and image, so readers tell the sides apart by msgType.
	 */
	void addMsg4Kf(OrgUserEntity kfUser, OrgUserEntity orgUser, String msg) {
		if (kfUser == null || orgUser == null || StringUtils.isEmpty(msg)) {
			return;
		}
		try {
			IRedis redis = getCacheClient();
			String userKey = KFLogicImpl.getUserKey(orgUser);

			String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userKey);
			UserMsgBean msgBean = new UserMsgBean();
			// Adding the agent id makes a reply id longer than a customer id made in the same
			// millisecond, so the two cannot match.
			msgBean.setMsgId(userKey + kfUser.getId() + System.currentTimeMillis());
			msgBean.setUserId(kfUser.getId());
			msgBean.setMsg(msg);
			msgBean.setMsgTime(System.currentTimeMillis());
			msgBean.setMsgType(1);
			msgBean.setUserId(kfUser.getId());
			msgBean.setUserType(UserTypeEnum.getUserType(kfUser));
			msgBean.setUserName(kfUser.getUserName());
			msgBean.setUserHeadImg(kfUser.getHeadImage());
			// Agent replies are pushed to the tail, like user messages.
			redis.rpush(cacheKey, JSONObject.toJSONString(msgBean));
			redis.expire(cacheKey, _CACHE_TIME);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Page numbers start at 0. Redis LRANGE includes its stop index, so the stop index is set to
	 * one less than the next page's start, and each call returns up to pageSize items. With pageNo
	 * 2 and pageSize 10 it reads indexes 20 to 29, which is 10 items. With no paging it reads 0 to
	 * 10.
	 */
	public List<String> getUserMsgList(String userKey, Integer pageNo, Integer pageSize) {
		try {

			IRedis redis = getCacheClient();
			String cacheKey = CacheUtils.genCacheKey(CACHE_USER_MSGS_KEY, userKey);
			Integer startIndex = 0;
			Integer stopIndex = 10;
			if (pageNo != null && pageSize != null) {
				startIndex = pageNo * pageSize;
				stopIndex = startIndex + pageSize - 1;
			}
			return redis.lrange(cacheKey, startIndex, stopIndex);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Reached only after an error, so an empty list can mean either no history or a failed
		// read.
		return Lists.newArrayList();
	}

	/**
	 * Builds the key shared by the client map, the agent map and the Redis history: the id
	 * followed directly by the user type, so id 12 with type 3 gives "123"; a null user gives "1".
	 */
	public static String getUserKey(OrgUserEntity orgUser) {
		if (orgUser == null) {
			return "1";
		}
		return orgUser.getId() + "" + UserTypeEnum.getUserType(orgUser);

	}

	/**
	 * Same format from raw values, so sendMsg2Client can find a customer by id and type; it
	 * matches the entity form when the type equals UserTypeEnum.getUserType of that user.
	 */
	public static String getUserKey(Long userId, Integer userType) {
		if (userId == null || userType == null) {
			return "1";
		}
		return userId + "" + userType;
	}

	/**
	 * Returns a live view of the corp's agents, or null when the corp has no agent map yet.
	 */
	private Collection<KfUserBean> getKFClients(Long corpId) {
		Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
		if (corpKfClients == null) {
			return null;
		}
		return corpKfClients.values();
	}

	KfUserBean getKfClient(Long corpId, String userId) {
		Map<String, KfUserBean> corpKfClients = _kfClientsCacheMap.get(corpId);
		if (corpKfClients == null) {
			return null;
		}
		return corpKfClients.get(userId);
	}

	/**
	 * Registers the agent under its corp, creating the inner map on first use; a repeat login by
	 * the same agent replaces the earlier bean, so pings and broadcasts use the newest socket.
	 */
	KfUserBean addKfUser(PlatformUserEntity kfUser, SocketIOClient client) {
		Long corpId = kfUser.getCorpId();
		String kfUserKey = KFLogicImpl.getUserKey(kfUser);

		logger.info("客服 corpId: {} userKey:{}", corpId, kfUserKey);

		Map<String, KfUserBean> kfClients = _kfClientsCacheMap.get(corpId);
		if (kfClients == null) {
			kfClients = Maps.newConcurrentMap();
			_kfClientsCacheMap.put(corpId, kfClients);
		}

		KfUserBean kf = new KfUserBean();
		kf.setSocketClient(client);
		kf.setOrgUser(kfUser);
		kfClients.put(kfUserKey, kf);
		return kf;
	}

	/**
	 * An empty token returns without a reply, and an unknown token gets a tip and is disconnected;
	 * a valid agent is registered first and then sent the corp's current customer list.
	 */
	public void onLogin4Kf(SocketIOClient client, String token) {
		if (StringUtils.isEmpty(token)) {
			return;
		}
		try {
			PlatformUserEntity kfUser = getKfUserByToken(token);
			if (kfUser == null) {
				client.sendEvent("tip", "登陆失败");
				client.disconnect();
				logger.info("kf 登陆失败");
				return;
			}
			logger.info("kfuser:{}", JSONObject.toJSONString(kfUser));

			KfUserBean kfUserBean = addKfUser(kfUser, client);
			sendUserStateToKf(kfUserBean);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Answers kf/pong with -1 for an unknown token, -2 when the agent is not registered, 1 or 0
	 * for whether the registered socket is open, and -4 on an error.
	 */
	public void onPing(SocketIOClient client, String token) {
		if (StringUtils.isEmpty(token)) {
			return;
		}
		try {
			PlatformUserEntity kfUser = getKfUserByToken(token);
			if (kfUser == null) {
				client.sendEvent("kf/pong", -1);
				return;
			}

			String kfUserKey = KFLogicImpl.getUserKey(kfUser);

			KfUserBean kfUserBean = getKfClient(kfUser.getCorpId(), kfUserKey);

			if (kfUserBean == null) {
				client.sendEvent("kf/pong", -2);
				return;
			}
			// Checks the socket stored at the last login, which may not be the socket sending this
			// ping.
			client.sendEvent("kf/pong", kfUserBean.getSocketClient().isChannelOpen() ? 1 : 0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			client.sendEvent("kf/pong", -4);
		}
	}

	public void onClientUserMsg(SocketIOClient client, String token, String msgText) {
		logger.info("onClientUserMsg {}", msgText);
		if (StringUtils.isEmpty(msgText)) {
			return;
		}

		OrgUser4WechatEntity orgUser = getWechatUserByToten(token);

		if (orgUser == null) {
			client.sendEvent("tip", "不支持的客户类型");
			client.disconnect();
			logger.info("onClientUserMsg 不支持的客户类型");
			return;
		}
		// The customer is registered before the broadcast so an agent can reply at once; each
		// message re-registers, replacing any earlier socket.
		addUserClient(orgUser, client);
		Long userId = orgUser.getId();
		Integer userType = UserTypeEnum.getUserType(orgUser);
		logger.info("client:{} userid:{} userType:{}, send msg:{}", orgUser.getUserName(), userId, userType, msgText);
		String userStateMsg = UserBean.toClientMsg(orgUser, client);
		Long corpId = orgUser.getCorpId();
		// 获取企业下的所有客服
		Collection<KfUserBean> kfUserCl = getKFClients(corpId);
		// With no agent map for the corp the method returns here, so the message is neither
		// broadcast nor stored; an empty map still reaches the cache step.
		if (kfUserCl == null) {
			logger.error("没有一个客服");
			return;
		}
		logger.info(" kefusize: {} user:{}, msg:{}", kfUserCl.size(), userStateMsg, msgText);
		// 客户发送的数据同时发送给所有客服
		for (KfUserBean kfUser : kfUserCl) {
			logger.info("kf {}", kfUser.getSocketClient().isChannelOpen());
			// Each agent gets the customer's state message and the text as two event arguments;
			// closed agent sockets are still sent to and only logged.
			kfUser.getSocketClient().sendEvent("user/msg", userStateMsg, msgText);
		}

		// 消息缓存
		addMsg4User(orgUser, msgText);
	}

	/**
	 * Delivers an agent reply; the token must resolve to an agent and the target id and type must
	 * be given, otherwise the agent's socket is disconnected.
	 */
	public void sendMsg2Client(SocketIOClient kfSocket, String kfToken, Long clientUserID, Integer clientUserType, String msgText) {
		PlatformUserEntity kfUser = getKfUserByToken(kfToken);
		if (kfUser == null || clientUserID == null || clientUserType == null) {
			kfSocket.sendEvent("tip", "您不是客服");
			kfSocket.disconnect();
			return;
		}
		String clientUserKey = KFLogicImpl.getUserKey(clientUserID, clientUserType);
		UserClientBean client = _clientCacheMap.get(clientUserKey);
		// The corp check limits an agent to customers of the agent's own corp; a customer missing
		// from the map is reported as offline.
		if (client == null || client.getOrgUser() == null || !Objects.equals(client.getOrgUser().getCorpId(), kfUser.getCorpId())) {
			logger.error("找不到客户: client userId:{}", clientUserKey);
			kfSocket.sendEvent("tip", "用户已经离线");
			return;
		}
		// A registered but closed customer gets nothing; the agent is sent that customer's state
		// instead and the reply is not stored.
		if (!client.getSocketClient().isChannelOpen()) {
			kfSocket.sendEvent("msg_user_state", client.toClientMsg());
			logger.error("用户已经离线");
			return;
		}
		client.getSocketClient().sendEvent("msg", msgText);

		// Stored only after a send, under the customer's key; empty text is still sent but skipped
		// by addMsg4Kf.
		addMsg4Kf(kfUser, client.getOrgUser(), msgText);
	}

	public void removeUserClient(String clientUserKey) {
		if (StringUtils.isEmpty(clientUserKey)) {
			return;
		}
		_clientCacheMap.remove(clientUserKey);
	}

	public UserClientBean getUserClient(String clientUserKey) {
		if (StringUtils.isEmpty(clientUserKey)) {
			return null;
		}
		return _clientCacheMap.get(clientUserKey);
	}

	/**
	 * The key comes from getUserKey of the entity, matching the key sendMsg2Client rebuilds from
	 * id and type.
	 */
	private void addUserClient(OrgUserEntity orgUser, SocketIOClient client) {
		try {
			String userKey = KFLogicImpl.getUserKey(orgUser);
			UserClientBean userBean = new UserClientBean();
			userBean.setSocketClient(client);
			userBean.setOrgUser(orgUser);
			_clientCacheMap.put(userKey, userBean);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Scans every registered customer and returns a new list of those in the given corp; any error
	 * yields an empty list without a log entry.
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
			return Lists.newArrayList();
		}

	}

	/**
	 * Removes customers of the corp whose bean reports isOnLine false, working on a snapshot list
	 * so removal does not disturb the scan.
	 */
	void removeOffLineClient(Long corpId) {
		if (corpId == null) {
			return;
		}
		try {
			List<UserClientBean> userList = getUserClients(corpId);
			if (userList == null || userList.isEmpty()) {
				return;
			}
			for (UserClientBean user : userList) {
				if (user.isOnLine()) {
					continue;
				}
				removeUserClient(KFLogicImpl.getUserKey(user.getOrgUser()));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Counts open customer sockets across all corps, using isChannelOpen rather than isOnLine;
	 * returns 0 on an error.
	 */
	int getOnlineClientCount() {
		int count = 0;
		try {
			for (Map.Entry<String, UserClientBean> userClientEntry : _clientCacheMap.entrySet()) {
				UserClientBean user = userClientEntry.getValue();
				if (user == null || user.getSocketClient() == null || !user.getSocketClient().isChannelOpen()) {
					continue;
				}
				count++;
			}
			return count;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return 0;
	}

	/**
	 * Builds toClientMsg strings for every registered customer of the corp, open or closed; an
	 * empty list for a null corp or on error.
	 */
	private List<String> getOnlineClientStateMsg(Long corpId) {
		if (corpId == null) {
			return Lists.newArrayList();
		}
		try {
			List<UserClientBean> userList = getUserClients(corpId);
			if (userList == null || userList.isEmpty()) {
				return Lists.newArrayList();
			}
			List<String> userStateMsgList = Lists.newArrayList();
			for (UserClientBean user : userList) {
				userStateMsgList.add(user.toClientMsg());
			}
			return userStateMsgList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Lists.newArrayList();
		}

	}

	/**
	 * Sends one agent the corp's customer list; called right after login so a new agent starts
	 * with the current state.
	 */
	private void sendUserStateToKf(KfUserBean kfUser) {
		if (kfUser == null) {
			return;
		}
		try {

			List<String> userStateMsgList = getOnlineClientStateMsg(kfUser.getOrgUser().getCorpId());
			kfUser.getSocketClient().sendEvent("msg_user_state_list", userStateMsgList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Runs from the scheduled task; only corps that have at least one registered agent are
	 * visited, so offline customers of other corps stay in the map.
	 */
	private void refreshClientInfo() {
		try {
			int kfOnlineCount = 0;
			Set<Long> corpSets = _kfClientsCacheMap.keySet();
			for (Long corpId : corpSets) {
				Collection<KfUserBean> kfCl = getKFClients(corpId);
				if (kfCl == null || kfCl.isEmpty()) {
					continue;
				}

				// The list is built before removeOffLineClient runs, so a customer who went
				// offline is still in this round's list and gone from the next.
				List<String> userStateMsgList = getOnlineClientStateMsg(corpId);
				for (KfUserBean kf : kfCl) {
					// Agents whose bean reports isOnLine false are neither counted nor sent the
					// list.
					if (!kf.isOnLine()) {
						continue;
					}
					kfOnlineCount++;
					kf.getSocketClient().sendEvent("msg_user_state_list", userStateMsgList);
				}

				removeOffLineClient(corpId);
			}

			// Counted across all corps after the removals.
			int userOnlineCount = getOnlineClientCount();

			logger.info("在线客服人数:{}, 在线客户人数:{}", kfOnlineCount, userOnlineCount);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Task handed to the scheduler; it keeps the service so each run works on the shared maps.
	 */
	private static class MyScheduleThread implements Runnable {
		KFLogicImpl _selfService;

		public MyScheduleThread(KFLogicImpl service) {
			_selfService = service;
		}

		@Override
		public void run() {
			// Exceptions are logged and not rethrown, and the timestamp line is logged on every
			// run, even after a failure.
			try {
				_selfService.refreshClientInfo();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			logger.info("kf schedule : {}", TimeUtils.formatYMDHMTime(System.currentTimeMillis()));
		}
	}

}
