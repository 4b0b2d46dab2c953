/*
 * Holds the WeChat third-party platform (component) proxy and hands out one WeixinProxy per
 * authorizer account, keeping each in an in-memory cache for a day. init() must run before any
 * other call: it reads the component app id from the global conf, builds the component proxy from
 * the default account plus the type-1 accounts, maps corp ids to their component accounts, and
 * loads stored refresh tokens into the component proxy. The authorization URL, template message
 * and menu methods all get their proxy through getWeixinProxy. It tries the cache first, then asks
 * the component proxy and stores what it returns.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.model.WeixinAccount;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.message.TemplateMessage;
import com.foxinmy.weixin4j.mp.model.WeixinMpAccount;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpConfigService;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.standin.WeixinHosts;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信Proxy服务
 */
@Singleton
public class WechatProxyService {
	private static final Logger logger = LoggerFactory.getLogger(WechatProxyService.class);
	@Inject
	@ServiceRedis
	protected CacheStorager _redisCache;
	@Inject
	private IWeixinAccountService _weixinAccountService;
	@Inject
	IWechatMenuService _wechatMenuService;
	@Inject
	ICorpConfigService _corpConfigService;
	@Inject
	IWeixinAuthLinkService _weixinAuthLinkService;

	// 第三方 commpet proxy
	private WeixinComponentProxy _wechatComponentProxy;

	// 默认凭证
	WeixinAccountEntity _defaultComponetAccount;
	// 默认的微信第三方 appid
	private String _componentAppId;
	/**
	 * Key is componentAppId and authAppId joined with no separator, e.g. "wxc1" + "wxa2" gives
	 * "wxc1wxa2"; put and get in getWeixinProxy must build it the same way.
	 */
	LoadingCache<String, WeixinProxy> _componentWechatProxyCache;

	/**
	 * Corp id to that corp's component account, filled by initCorpWechtComponent during init and
	 * read by getComponentAccount; a concurrent map, so reads may happen alongside the fill.
	 */
	Map<Long, WeixinAccountEntity> _corpComponentMap = Maps.newConcurrentMap();

	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;

	/**
	 * Only builds the proxy cache; the component proxy and default account stay null until init()
	 * runs.
	 */
	@Inject
	private WechatProxyService(IWeixinAccountService weixinAccountService, @ServiceRedis CacheStorager _redisCache) {
		// expireAfterWrite means each proxy is fetched again from the component proxy at most one
		// day after it was put.
		_componentWechatProxyCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.DAYS)
				.build(new WeixinWPCache2());
		_wechatComponentProxy = null;
		_defaultComponetAccount = null;
	}

	@SuppressWarnings("unused")
	private static final class WeixinWPCache extends CacheLoader<String, WeixinProxy> {
		private IWeixinAccountService weixinAccountService;
		private CacheStorager redisCache;

		public WeixinWPCache(IWeixinAccountService weixinAccountService, CacheStorager redisCache) {
			this.weixinAccountService = weixinAccountService;
			this.redisCache = redisCache;
		}

		/**
		 * Looks up the account by app id, builds a proxy from its WeChat id and secret that shares
		 * the Redis token cache, and turns any exception into a logged error and a null result.
		 */
		@Override
		public WeixinProxy load(String key) throws Exception {
			WeixinProxy wp = null;
			logger.error(key);
			try {
				WeixinAccountEntity account = weixinAccountService.getAccountByAppid(key);
				if (account == null || StringUtils.isBlank(account.getWeixinId())) {
					logger.error("get weixincount error, appid:" + key);
				}
				// 初始化微信管理器
				WeixinAccount weixinAccount = new WeixinAccount(account.getWeixinId(), account.getSecret());
				wp = new WeixinProxy(weixinAccount, this.redisCache);
				return wp;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return null;
			}
		}
	}

	/**
	 * 加载器不创建代理，代理在缓存未命中时由第三方平台获取后放入缓存
	 */
	private static final class WeixinWPCache2 extends CacheLoader<String, WeixinProxy> {

		public WeixinWPCache2() {
		}

		/**
		 * Returning null from a Guava loader makes LoadingCache.get throw, so any key that was
		 * never put reaches the catch in getWeixinProxy and is fetched from the component proxy.
		 */
		@Override
		public WeixinProxy load(String key) throws Exception {
			WeixinProxy wp = null;
			return null;
		}
	}

	/**
	 * Order matters: _componentAppId must be set before initWechtComponentApp reads it, and
	 * initAuthLink uses the component proxy that initWechtComponentApp builds.
	 */
	public void init() {
		_componentAppId = _conf.getOrDefault("componentAppId", "YOUR_COMPONENT_APP_ID");
		initWechtComponentApp();
		initCorpWechtComponent();
		initAuthLink();
	}

	/**
	 * Queries auth links with a blank entity as the filter and hands each stored refresh token to
	 * the component's refresh-token manager for that authorizer app id.
	 */
	private void initAuthLink() {
		WeixinAuthLinkEntity param = new WeixinAuthLinkEntity();
		List<WeixinAuthLinkEntity> lists = _weixinAuthLinkService.find(param, null, null);
		if (lists == null || lists.size() < 1) {
			return;
		}
		for (WeixinAuthLinkEntity link : lists) {
			// A failure on one link is only logged, so the remaining links are still loaded.
			try {
				_wechatComponentProxy.component(link.getComponetAppId()).getRefreshTokenManager(link.getWeixinAppId()).cachingTicket(link.getRefreshToken());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds the component proxy: the default account's id and secret are the primary credentials,
	 * and every type-1 account is added to the list of component accounts.
	 */
	private void initWechtComponentApp() {
		// 搞定默认凭证
		_defaultComponetAccount = _weixinAccountService.getAccountByAppid(_componentAppId);

		List<WeixinAccount> accountList = Lists.newArrayList();
		WeixinAccountEntity find = new WeixinAccountEntity();
		find.setType(1);
		List<WeixinAccountEntity> aestokenList = _weixinAccountService.findlist(find, null, null);
		for (WeixinAccountEntity entity : aestokenList) {
			WeixinAccount account = new WeixinAccount(entity.getWeixinId(), entity.getSecret());
			accountList.add(account);
		}

		WeixinMpAccount mpAccount = new WeixinMpAccount(_defaultComponetAccount.getWeixinId(),
				_defaultComponetAccount.getSecret(), accountList);
		// The proxy shares the Redis cache storager, so tokens are kept in Redis rather than in
		// this object.
		_wechatComponentProxy = new WeixinHosts.ComponentProxy(mpAccount, _redisCache);
	}

	private void initCorpWechtComponent() {
		CorpConfigEntity param = new CorpConfigEntity();
		List<CorpConfigEntity> corpConfigList = _corpConfigService.getDao().find(param, null, null);
		for (CorpConfigEntity config : corpConfigList) {
			// Corps with no component app id are skipped and always get the default account.
			if (StringUtils.isBlank(config.getWechatComponentAppId())) {
				continue;
			}
			WeixinAccountEntity account = _weixinAccountService.getAccountByAppid(config.getWechatComponentAppId());
			// A corp whose app id matches no account is left out of the map;
			// getComponentAccount then falls back to the default.
			if (account != null) {
				_corpComponentMap.put(config.getCorpId(), account);
			}
		}
	}

	/**
	 * 第三方平台标识
	 * 
	 * @param corpId
	 * @return
	 */
	public WeixinAccountEntity getComponentAccount(Long corpId) {
		// Example: if corp 7 was mapped during init, its account is returned; corp 8, unmapped,
		// and a null corp id both get the default account.
		if (corpId == null) {
			return _defaultComponetAccount;
		}
		WeixinAccountEntity account = _corpComponentMap.get(corpId);
		if (account != null) {
			return account;
		}
		return _defaultComponetAccount;
	}

	/**
	 * 获取授权地址
	 * 
	 * @param componentAppId
	 * @param appid
	 * @param redirectUri
	 * @param state
	 * @param scope
	 * @return
	 * @throws Exception
	 */
	public String getAuthorizationURL(String componentAppId, String appid, String redirectUri, String state,
			String scope) throws Exception {
		// Resolves the authorizer's proxy first, then asks its OAuth API to build the user
		// authorization URL.
		WeixinProxy wp = getWeixinProxy(componentAppId, appid);
		return wp.getOauthApi().getUserAuthorizationURL(redirectUri, state, scope);
	}

	public WechatResponse SendweixinTmpMessage(String componentAppId, TemplateMessage message, String appid)
			throws Exception {
		WeixinProxy wp = getWeixinProxy(componentAppId, appid);
		// The string the library returns from sending is wrapped unchanged in an OK response.
		String result = wp.sendTmplMessage(message);
		return WechatResponse.OK(result);
	}

	/**
	 * 发送模版消息
	 * 
	 * @param componentAppId
	 * @param weixinid
	 * @param openid
	 * @param msgJson
	 * @throws Exception
	 */
	public WechatResponse sendWechatTemplateMsg(String componentAppId, String weixinid, String openid, String msgJson)
			throws Exception {
		// If the JSON cannot be turned into a template message, a FAIL response with code "-2" is
		// returned and WeChat is not called.
		TemplateMessage tplMessage = WechatTemplateMsg.createTempMessage(openid, msgJson);
		if (tplMessage == null) {
			return WechatResponse.FAIL("-2", "创建模版消息失败");
		}
		WechatResponse response = SendweixinTmpMessage(componentAppId, tplMessage, weixinid);
		return response;
	}

	public ApiResult createWechatMenu(String componentAppId, String weixinid) throws Exception {
		WeixinProxy weixinProxy = getWeixinProxy(componentAppId, weixinid);
		// The menu service loads the stored menu rows for this weixinid and pushes them through
		// the resolved proxy.
		return _wechatMenuService.createWechatMenu(weixinid, weixinProxy);
	}

	/**
	 * 所有请求使用这个接口来获取各个微信账号的，可以做缓存
	 * 
	 * @param componentAppId
	 * @param authAppId
	 * @return
	 * @throws Exception
	 */
	public WeixinProxy getWeixinProxy(String componentAppId, String authAppId) throws Exception {
		try {
			// Either id empty means no proxy can be resolved, so null is returned before touching
			// the cache.
			if (StringUtils.isEmpty(componentAppId) || StringUtils.isEmpty(authAppId)) {
				return null;
			}
			WeixinProxy wp = _componentWechatProxyCache.get(componentAppId + authAppId);
			if (wp != null) {
				return wp;
			}
		} catch (Exception e) {
			// 缓存未命中，下面从第三方平台获取
		}
		// Cache miss: asks the component proxy for the authorizer's proxy; a null result is not
		// cached, and any error is logged and gives null.
		try {
			WeixinProxy wp = getComponentProxy().getWeixinProxy(componentAppId, authAppId);
			if (wp == null) {
				return null;
			}

			_componentWechatProxyCache.put(componentAppId + authAppId, wp);
			return wp;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Null until init() has built it.
	 */
	public WeixinComponentProxy getComponentProxy() {
		return _wechatComponentProxy;
	}

}
