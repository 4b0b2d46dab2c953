/*
 * Manages WeChat public accounts that are authorized through one third-party component account.
 * init reads the component app id from the global config, builds a component proxy from the stored
 * accounts and preloads each stored authorization's refresh token, and getMp only works once that
 * proxy exists. getMp turns a component id and an authorized account id into a per-account proxy,
 * kept in memory for a day. Menu updates, JS-SDK signing, OAuth checks, media upload and template
 * messages all go through that proxy, and JS-SDK tickets are shared through the injected cache
 * storage.
 */
package com.obbedex.housekeeping.webbase.module.wechat;

import com.beust.jcommander.internal.Lists;
import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.cache.Cacheable;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.http.MimeType;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.model.Button;
import com.foxinmy.weixin4j.model.WeixinAccount;
import com.foxinmy.weixin4j.model.media.MediaDownloadResult;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.message.TemplateMessage;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.WeixinMpAccount;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.utils.HttpClientUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.JSApiTicketCache;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinMenuInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinOauthView;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.impl.WechatServiceImpl;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IWechatHandle;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAuthLinkDBLogic;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.standin.WeixinHosts;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Wechat4WebLogicImpl implements IWechat4WebLogic{
	private final static Logger logger = LoggerFactory.getLogger(Wechat4WebLogicImpl.class);
	/**
	 * Menu updates log through this logger, so their lines appear under WechatServiceImpl's name
	 * rather than this class's.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(WechatServiceImpl.class);
	/**
	 * Key template for the JS-SDK ticket in the shared cache, filled with the account's appid, so
	 * each account keeps one cached ticket.
	 */
	public final static String JS_TICKET_CACHE="v1.0.1_hk_wechat_js_ticket_cache_%s";
	/**
	 * Ticket endpoint; the access token is put into the first placeholder by createJSTicket.
	 */
	public final static String GET_JS_TICKET_URL="https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";
	
	
	
	/**
	 * Only stored and returned by the component auth code getter and setter; nothing else in this
	 * class reads it.
	 */
	String _componetAuthorized="";//微信第三方票据
	@Inject IWeixinAccountLogic _weixinAccountLogic;
	@Inject IWeixinAuthLinkDBLogic _weixinAuthLinkLogic;
	@Inject @ServiceRedis protected CacheStorager _redisCache;
	
	
	List<IWechatHandle> _wechatHandleList = Lists.newArrayList();
	
	/**
	 * Keyed by the component app id and the account id joined with no separator, for example "c1"
	 * + "w2" gives "c1w2". Entries are dropped one day after they are written.
	 */
	LoadingCache<String/*componentAppId+weixinId**/, WeixinProxy> _componentWechatProxyCache=CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.DAYS)
			.build(new WeixinWPCache2());
	
	 /**
	  * The loader always yields null, so a Guava get on a key that is not cached throws; getMp
	  * catches that and builds the proxy itself.
	  */
	 private final static class  WeixinWPCache2 extends CacheLoader<String/**componentAppId+weixinId**/, WeixinProxy> {
		 public WeixinWPCache2() {}
		 
		 @Override
		 public WeixinProxy load(String key)throws Exception {
			WeixinProxy wp=null;
			return wp;
		}
	 };
	
	
	
	/**
	 * Set by initWechtComponentApp from the account whose id equals the configured component app
	 * id; it stays null until init has run.
	 */
	WeixinAccountEntity _defaultComponetAccount = null;
	private String _componentAppId;
	
	
	
	
	/**
	 * Built in init; getMp, checkWeixinOauth and initAuthLink all depend on it being non-null.
	 */
	private WeixinComponentProxy _wechatComponentProxy=null;
	
	
	
	@Inject @CloudStorage protected INameResourceService<IStorageProcesser> _fileStorageProcess;
	
	/**
	 * Global configuration map; only the "componentAppId" entry is read here.
	 */
	@Inject @Named("APP.GLOBAL.CONF") ImmutableMap<String, String> _conf;
	
	@Inject protected Injector _injector;
	@Inject
	public Wechat4WebLogicImpl() {
		super();
	}

	

	
	@Override
	public void init()throws Exception {
		// Runs outside the try, so anything it throws leaves init. Failures in the two steps below
		// are only logged, and the proxy can stay null.
		init2();
		try {
			// If the config has no componentAppId entry, the fixed default string is used as the
			// component app id.
			_componentAppId=_conf.getOrDefault("componentAppId", "YOUR_COMPONENT_APP_ID");
			// Must run before initAuthLink, which registers tokens on the component proxy built
			// here. If this throws, initAuthLink is skipped.
			initWechtComponentApp();
			initAuthLink();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	private void init2() {
	}
	
	private void initAuthLink() {
		WeixinAuthLinkEntity param = new WeixinAuthLinkEntity();
		// An empty entity as the filter, with null extra arguments, is passed to find and returns
		// the stored authorization links.
		List<WeixinAuthLinkEntity> lists = _weixinAuthLinkLogic.find(param, null, null,null);
		if(lists==null || lists.size()<1)
			return;
		// Each link's refresh token is cached under its component and account, so the matching
		// proxies can refresh access tokens. A failing link is logged and the loop goes on.
		for (WeixinAuthLinkEntity link : lists) {
			try {
				_wechatComponentProxy
				.component(link.getComponetAppId())
				.getRefreshTokenManager(link.getWeixinAppId())
				.cachingTicket(link.getRefreshToken());
				logger.info("授权:{}",link.getWeixinAppId());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	
	private void initWechtComponentApp() {
		
		_defaultComponetAccount = _weixinAccountLogic.getByAppId(this._componentAppId, false);
		// Every stored account of type 1 becomes an id and secret pair that is passed to the
		// component account.
		List<WeixinAccount> accountList = com.google.common.collect.Lists.newArrayList();
		  WeixinAccountEntity find = new WeixinAccountEntity();
			find.setType(1);
			List<WeixinAccountEntity> aestokenList = _weixinAccountLogic.find(find, null, null,null);
				for (WeixinAccountEntity entity : aestokenList) {
					WeixinAccount account = new WeixinAccount(entity.getWeixinId(),entity.getSecret());
					accountList.add(account );
				}
		
		// The default component account must exist. If getByAppId returned null, this throws and
		// init only logs the error.
		WeixinMpAccount mpAccount = new WeixinMpAccount(
				_defaultComponetAccount.getWeixinId(), _defaultComponetAccount.getSecret(), accountList);
		_wechatComponentProxy = new WeixinHosts.ComponentProxy(mpAccount,_redisCache);
	}

	@Override
	public String getComponentAuthCode() {
		return this._componetAuthorized;
	}

	@Override
	public void setComponentAuthCode(String code) {
		this._componetAuthorized =code;

	}
	
	@Override
	public IWeixinAuthLinkDBLogic getWeixinAuthLinkLogic() {
		return _weixinAuthLinkLogic;
	}
	

	@Override
	public WeixinProxy  getMp(final String componentAppId,final String weixinId){
		if (StringUtils.isEmpty(componentAppId)||StringUtils.isEmpty(weixinId))
			return null;
		try {
			
			// With the null-returning loader a miss throws rather than returning null. The empty
			// catch swallows it and control falls to the component lookup below.
			WeixinProxy wp =_componentWechatProxyCache.get(componentAppId+weixinId);
			if(wp!=null)
				return wp;
		} catch (Exception e1) {
			 
		}
		try {
			// Asks the component proxy for the account's proxy and caches a non-null result under
			// the same joined key.
			WeixinProxy wp = this.getComponentProxy().getWeixinProxy(componentAppId, weixinId);
			if(wp==null)
				return null;
			_componentWechatProxyCache.put(componentAppId+weixinId,wp);
			return wp;
		}  catch (Exception e) {
			logger.error(e.getMessage(), e);
		} 
		return null;
	}
	 


	@Override
	public WeixinAccountEntity getWeixinAccount(String weixinId) {
		WeixinAccountEntity entity = 
				_weixinAccountLogic.getByAppId(weixinId, false);
		return entity;
	}

	@Override
	public WeixinAccountEntity getAccountByOrginId(String orginId) {
		return _weixinAccountLogic.getAccountByOrginId(orginId);
	}
	
	
	@Override
	public WeixinAccountEntity saveOrupdate(WeixinAccountEntity weixin, boolean isnew) {
		if(isnew){
			return _weixinAccountLogic.save(weixin);
		}
		_weixinAccountLogic.update(weixin);
		return weixin;
	}

	@Override
	public WeixinComponentProxy getComponentProxy() {
		return this._wechatComponentProxy;
	}

	@Override
	public WeixinAccountEntity getComponentAccount() {
		return this._defaultComponetAccount;
	}
	

	
	
	
	
	/**
	 * Converts one level of sub-buttons. getSubs must not be null, and an empty list gives a
	 * button with no subs.
	 */
	private Button convert(WeixinMenuInfo menu){
		 
		Button btn = new Button(menu.getName(),menu.getContent(),menu.getType());
		List<WeixinMenuInfo> subs = menu.getSubs();
		for (WeixinMenuInfo sub : subs) {
			btn.pushSub(new Button(sub.getName(),sub.getContent(),sub.getType()));
		}
		return btn;
	}
	
	/**
	 * Returns -1 for a null proxy and -2 if building or sending throws. Any ApiResult counts as
	 * success and gives 1, because its content is only logged.
	 */
	private int updateMenu(WeixinProxy mp,WeixinMenuInfo[] menuList){
		if(mp==null)
			return -1;
		try {
			List<Button> btns = Lists.newArrayList();
	        for (WeixinMenuInfo menu : menuList) {
	        	  Button btn = convert(menu);
	        	  btns.add(btn);
			}
	         
			ApiResult  relt = 
		    		mp.createMenu(btns);
	        LOGGER.info("createMenu result: " + relt.toString());
	        return 1;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return -2;
		}
		 
	}

	@Override
	public int updateMenu(String componentAppId,String authAppId, WeixinMenuInfo[] menuList) {
		WeixinProxy mp = getMp(componentAppId,authAppId);
		if(mp==null)
			return -1;
		
		return updateMenu(mp,menuList);
	}
	
	
	private Cacheable createJSTicket(String token)
			throws Exception {
		// The ticket URL is built from the template and the access token; the reply JSON is mapped
		// to JSApiTicketCache without checking errcode here.
		String url = CacheUtils.genCacheKey(GET_JS_TICKET_URL, new Object[] { token });
		String result = HttpClientUtils.doGetURL(url);
		JSApiTicketCache cache = 
				(JSApiTicketCache)JSONUtil.json2Obj(result, JSApiTicketCache.class);
		return cache;
	}
	
	
	public Cacheable getTicketCache(String appid,String token)throws WeixinException {
		// One entry per appid. On a miss a new ticket is fetched with the given token, and any
		// failure, including a cast or network error, becomes a WeixinException.
		String cacheKey = CacheUtils.genCacheKey(JS_TICKET_CACHE, new Object[] {appid});
		Cacheable cache = _redisCache.lookup(cacheKey);
		try {
			if (cache == null) {
				cache = _redisCache.lookup(cacheKey);
				if (cache == null) {
					cache = createJSTicket(token);
					// Only a reply without an errcode is cached, so an error is not served from cache.
					Integer errcode = ((JSApiTicketCache) cache).getErrcode();
					if (errcode == null || errcode == 0) {
						_redisCache.caching(cacheKey, cache);
					}
				}
			}
		} catch (Exception e) {
			throw new WeixinException("get cache error on lock", e);
		}
		return cache;
	}
	
	
	@Override
	public Map<String, Object>  createJSSingn(Long corpId,String weixinId,String url) throws WeixinException {
		
		Map<String, Object> result = Maps.newHashMap();
		// Code 0 means success. It is replaced only when the ticket reply carries a non-zero
		// errcode, and in that case no signature fields are added.
		result.put("code", 0);
		WeixinAccountEntity componnetWeixin = getComponentAccount();
		// A null proxy from getMp is reported as a WeixinException.
		WeixinProxy weixinProxy = getMp(componnetWeixin.getWeixinId(), weixinId);
		if(weixinProxy==null)
			throw  new WeixinException("公众号无法获取");
		// The access token is taken from the account proxy's token manager, and it is needed only
		// when no ticket is cached yet.
		String token =weixinProxy.getTokenManager().getAccessToken();
		if(StringUtils.isEmpty(token))
			throw  new WeixinException("token 无法获取");
		JSApiTicketCache ticket=(JSApiTicketCache)getTicketCache(weixinId, token);
		
		Integer code = ticket.getErrcode();
		if(code!=null && code!=0){
			result.put("code", code);
			result.put("msg", ticket.getErrmsg());
			return result;
		}
		
		// The nonce is the hash of the current milliseconds as text, while the timestamp is in
		// seconds; for example 5000 ms gives timestamp 5.
		Date now=new Date();
		String noncestr=SHAUtil.encode(now.getTime()+"");
		long timestamp = now.getTime()/1000;
		// Field names are in alphabetical order and the url is appended as given, so the page must
		// pass the exact URL it will sign with.
		String split="jsapi_ticket="+ticket.getTicket()+"&noncestr="+noncestr+"&timestamp="+timestamp+"&url="+url;
		String signature=SHAUtil.encode(split);
		result.put("signature",signature);
		result.put("noncestr", noncestr);
		result.put("timestamp", timestamp);
		// The appid returned to the page is the authorized account id, not the component's id.
		result.put("appid", weixinId);
		return result ;
	}


	@Override
	public WeixinOauthView checkWeixinOauth(String code,String componentAppId,String weixinId) throws WeixinException {
		
		WeixinOauthView view = new WeixinOauthView();
		// With an empty code, or when no proxy exists, the view comes back with its defaults and
		// oauth is not set.
		if (StringUtils.isEmpty(code))
			return view;
		
		WeixinProxy weixinProxy = getMp(componentAppId, weixinId);
		if(weixinProxy==null)
			return view;
		
		// The proxy above only serves as an existence check. The code is exchanged through the
		// component proxy for the account, and the resulting open id marks the user as authorized.
		OauthToken token = 
				this.getComponentProxy().component(componentAppId)
				.getAuthorizationToken(weixinId, code);
		
		String openId = token.getOpenId();
				
		view.setOpenId(openId);
		view.setOauth(true);
		
		 
		return view;
	}
	
	@Override
	public String  uploadMediaFile(String componentAppId ,String authAppId,String meidiaId) throws Exception {
		
		WeixinProxy weixinProxy = getMp(componentAppId, authAppId);
		if(weixinProxy==null)
			return null;
		
		// Looks up the storage processor registered under that name, then downloads the media from
		// WeChat by its media id.
		IStorageProcesser upyunProcessor = CloudStorageModule.getCacheService(_fileStorageProcess, "upyun");
		MediaDownloadResult result = weixinProxy.downloadMedia(meidiaId, false);
		MimeType meidaType = result.getContentType().getMimeType();
		
		// Defaults to .jpg. Any type that includes text/plain maps to .txt, and only an exact
		// audio/mp3 type maps to .mp3.
		String filetype=".jpg";
		if(meidaType.includes(MimeType.TEXT_PLAIN))
			filetype=".txt";
		else if(meidaType.equals(MimeType.AUDIO_MP3)) {
			filetype=".mp3";
		}
		// The file name is a fresh uuid plus the extension; the value returned is whatever the
		// storage processor's uploadFile returns.
		return upyunProcessor.uploadFile(IdGen.uuid()+filetype, result.getContent());
	} 
	
	@Override
	public WechatResponse sendWechatTemplateMsg( String componentAppId ,String authAppId,String openid, String msgJson) throws Exception {
		// Code -2 means the JSON could not be turned into a template message; the account proxy is
		// not looked up in that case.
		TemplateMessage tplMessage = WechatTemplateMsg.createTempMessage(openid, msgJson);
		if(tplMessage==null)
			return WechatResponse.FAIL("-2", "创建模版消息失败");
		
		// getMp can return null here, which gives code -1 without calling the API.
		WeixinProxy weixinProxy = this.getMp(componentAppId, authAppId);
		if(weixinProxy==null)
			return WechatResponse.FAIL("-1", "公众号无法获取");
		// The raw reply string is wrapped as success as it is, and any exception from the send
		// goes to the caller.
		String result = weixinProxy.sendTmplMessage(tplMessage);
		
		return WechatResponse.OK(result);
	}
	
}
