/*
 * Serves WeChat official-account operations by delegating to WechatProxyService, WechatPayService
 * and the account and user services. It keeps two shared lookup maps: AES tokens per account,
 * loaded by init() and refreshed by saveOrupdate, and menu event scripts taken from the Guice
 * injector. Most operations first resolve a WeixinProxy through getMp, which turns any failure
 * into null; several callers then return early on that null. JS-SDK signing runs createJSSingn,
 * then getTicketCache, then createJSTicket, with tickets cached in Redis per appid. Subscribe,
 * text and image events are passed to every handler added through regWechatHandle, in the order
 * they were added.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.logic.impl;

import com.beust.jcommander.internal.Lists;
import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.cache.Cacheable;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.http.MimeType;
import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.jssdk.JSSDKAPI;
import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.model.Button;
import com.foxinmy.weixin4j.model.media.MediaDownloadResult;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.message.TemplateMessage;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.util.AesToken;
import com.foxinmy.weixin4j.util.DateUtil;
import com.foxinmy.weixin4j.util.DigestUtil;
import com.foxinmy.weixin4j.util.MapUtil;
import com.foxinmy.weixin4j.util.RandomUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.basicservice.common.enums.SexTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HttpClientUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.CloudStorageModule;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.JSApiTicketCache;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WechatTemplateMsg;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinMenuInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.bean.WeixinOauthView;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IEventScript;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IWechatHandle;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatMenuService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAuthLinkService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.mycommon.guice.GuiceKeys;
import com.obbedex.mycommon.utils.JSONUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatServiceImpl implements IWechatService {
    private final static Logger LOGGER = LoggerFactory.getLogger(WechatServiceImpl.class);

    /**
     * Cache key template for jsapi tickets; the %s receives the appid in getTicketCache, so each
     * official account has its own cached ticket.
     */
    public static final String JS_TICKET_CACHE = "v2.0_weixin_js_ticket_cache_%s";
    /**
     * Fallback ticket URL, used only when _conf has no "wechat.jsapi.ticket.url" entry; the %s
     * receives the access token in createJSTicket.
     */
    public static final String GET_JS_TICKET_URL = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";


    /**
     * Maps weixinId to its AesToken. It is filled by init() and saveOrupdate and read by
     * getAesToken; a concurrent map is used because writes and reads come from these different
     * calls.
     */
    Map<String, AesToken> _aesTokenMap;

    /**
     * Component auth code, held only in memory; it stays empty until setComponentAuthCode is
     * called.
     */
    String _componetAuthorized = "";

    @Inject
    IWeixinAccountService _weixinAccountService;

    @Inject
    IWeixinAuthLinkService _weixinAuthLinkService;

    @Inject
    IWechatMenuService wechatMenuService;

    @Inject
    private WechatProxyService _wechatProxyService;

    @Inject
    protected WechatPayService _wechatPayService;

    @Inject
    @ServiceRedis
    protected CacheStorager _redisCache;

    @Inject
    protected IOrgUser4WeixinService _orgWeixinUserSerivice;


    /**
     * Maps a menu event key to the script that answers it. eventCmdExcute looks scripts up by the
     * exact event key.
     */
    protected Map<String, IEventScript> _eventScriptMap = Maps.newConcurrentMap();

    /**
     * Handlers receive events in the order regWechatHandle added them; an exception thrown by one
     * handler stops the handlers after it for that event.
     */
    List<IWechatHandle> _wechatHandleList;

    @Inject
    IOrgService _orgService;

    @Inject
    @CloudStorage
    protected INameResourceService<IStorageProcesser> _fileStorageProcess;

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    protected Injector _injector;


    @Inject
    public WechatServiceImpl() {
        _aesTokenMap = Maps.newConcurrentMap();
        _wechatHandleList = Lists.newArrayList();
    }

    @Override
    public String getComponentAuthCode() {
        return _componetAuthorized;
    }

    @Override
    public void setComponentAuthCode(String code) {
        _componetAuthorized = code;
    }

    /**
     * Three independent loading steps, each in its own try, so a failure in one (script lookup,
     * token load, proxy init) does not stop the others; only the last two log their exceptions.
     */
    public void init() throws Exception {
        try {
            // Builds the Guice key for Map<String, IEventScript>. If no such map is bound,
            // getInstance throws and the catch leaves _eventScriptMap as it was.
            Key<Map<String, IEventScript>> key = GuiceKeys.getSimpleKey(Map.class, new Type[]{String.class, IEventScript.class});
            Map<String, IEventScript> map = _injector.getInstance(key);
            for (Map.Entry<String, IEventScript> scriptEntry: map.entrySet()) {
                // putIfAbsent keeps an entry that is already present, so calling init() again
                // never replaces a script already in the map.
                _eventScriptMap.putIfAbsent(scriptEntry.getKey(), scriptEntry.getValue());
            }

        } catch (Exception e) {

        }
        //载入保存的token
        try {
            WeixinAccountEntity find = new WeixinAccountEntity();
            // Only accounts with status 0 have their tokens loaded at startup.
            find.setNstatus(0);
            List<WeixinAccountEntity> aestokenList = _weixinAccountService.findlist(find, null, null);
            for (WeixinAccountEntity entity : aestokenList) {
                AesToken token = new AesToken(entity.getWeixinId(), entity.getToken(), entity.getAesKey());
                // Keyed by weixinId, so if two rows share a weixinId the later one in the list
                // wins.
                _aesTokenMap.put(entity.getWeixinId(), token);
                if (entity.getNstatus() != 0) {
                }
            }
        } catch (Exception e) {
            LOGGER.info(e.getMessage(), e);
        }

        try {
            // Runs after the token load; any failure is logged at info level and startup
            // continues.
            _wechatProxyService.init();
        } catch (Exception e) {
            LOGGER.info(e.getMessage(), e);
        }

    }


    @Override
    public Map<String, Object> createJSSingn(Long corpId, String weixinId, String url) throws WeixinException {
        // code is 0 on success; on a ticket error it is replaced with the WeChat errcode, msg is
        // added, and no signature fields are returned.
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", 0);
        WeixinAccountEntity componnetWeixin = getComponentAccount(corpId);
        // The proxy for weixinId is resolved through the component account that belongs to corpId.
        WeixinProxy weixinProxy = getMp(componnetWeixin.getWeixinId(), weixinId);
        String token = weixinProxy.getTokenManager().getAccessToken();
        if (StringUtils.isEmpty(token)) {
            throw new WeixinException("token 无法获取");
        }

        // The access token is passed along but is used only on a cache miss, when a new ticket has
        // to be fetched.
        JSApiTicketCache ticket = (JSApiTicketCache) getTicketCache(weixinId, token);
        //{"errcode":-1,"errmsg":"system error","ticket":null,"expires_in":0}
        Integer code = ticket.getErrcode();
        // A null errcode counts as success, the same rule getTicketCache uses when deciding
        // whether to cache.
        if (code != null && code != 0) {
            result.put("code", code);
            result.put("msg", ticket.getErrmsg());
            return result;
        }

        String jsapi_ticket = ticket.getTicket();
        // The signature covers exactly these four fields, so the page must use the same timestamp
        // and nonceStr returned below, and url must be the page URL that is being signed.
        Map<String, String> signMap = new HashMap<String, String>();
        // A fresh timestamp and a 24-character random nonce are made on every call, so two calls
        // for the same url give different signatures.
        String timestamp = DateUtil.timestamp2string();
        String noncestr = RandomUtil.generateString(24);

        signMap.put("timestamp", timestamp);
        signMap.put("noncestr", noncestr);
        signMap.put("jsapi_ticket", jsapi_ticket);
        signMap.put("url", url);

        String signStirng = MapUtil.toJoinString(signMap, false, false);

        // SHA-1 of the joined string is the signature value handed back to the page.
        String sign = DigestUtil.SHA1(signStirng);

        // appid is the authorised weixinId, not the component account's id.
        result.put("appid", weixinId);
        result.put("timestamp", timestamp);
        result.put("nonceStr", noncestr);
        result.put("signature", sign);

        // Every MP JS-SDK API is listed; the HashSet drops duplicates, and its array form has no
        // guaranteed order.
        Set<JSSDKAPI> apis = Sets.newHashSet();
        for (JSSDKAPI api : JSSDKAPI.MP_ALL_APIS) {
            apis.add(api);
        }

        result.put("jsApiList", apis.toArray());

        return result;
    }

    /**
     * Looks up the ticket under a key built from JS_TICKET_CACHE and appid. On a miss it fetches a
     * new ticket with the given token and stores it under that key only when it carries no error
     * code. Any failure is rethrown as a
     * WeixinException.
     */
    public Cacheable getTicketCache(String appid, String token) throws WeixinException {
        String cacheKey = CacheUtils.genCacheKey(JS_TICKET_CACHE, appid);
        // Looked up before the try, so lookup failures are not wrapped in WeixinException.
        JSApiTicketCache cache = (JSApiTicketCache) _redisCache.lookup(cacheKey);
        try {
            if (cache == null) {
                // 获取jsapi ticket
                cache = (JSApiTicketCache) createJSTicket(token);
                Integer errcode = cache.getErrcode();
                // An errcode of null or 0 means success. For example, errcode -1 returns the error
                // ticket to the caller without caching it, so the next call fetches again.
                if (errcode == null || errcode == 0) {
                    _redisCache.caching(cacheKey, cache);
                }
            }
            return cache;
        } catch (Exception e) {
            throw new WeixinException("get cache error on lock", e);
        }
    }

    // 获取ticket
    private Cacheable createJSTicket(String token) throws Exception {
        // genCacheKey is used here to place the access token into the URL template rather than to
        // build a cache key.
        String url = CacheUtils.genCacheKey(_conf.getOrDefault("wechat.jsapi.ticket.url", GET_JS_TICKET_URL), token);

        String result = HttpClientUtils.doGetURL(url);
        // The JSON reply, whether a ticket or an error, is mapped onto JSApiTicketCache; errcode,
        // errmsg and ticket are then read from it.
        JSApiTicketCache cache = (JSApiTicketCache) JSONUtil.json2Obj(result, JSApiTicketCache.class);

        return cache;
    }

    @Override
    public OrgUser4WechatEntity createWeixinUser(Long orgId, Integer orgType, String weixinId, String openId, User user, Integer isSub, String channel) {
        // The base entity is built from the WeChat user, then province, sex (converted from the
        // WeChat gender) and a creation time in epoch milliseconds are set on it.
        OrgUser4WechatEntity weixinUser = HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, user);
        weixinUser.setProvince(user.getProvince());
        weixinUser.setSex(SexTypeEnum.toSexTypeFromWchat(user.getGender()));
        weixinUser.setCreateTime(System.currentTimeMillis());

        // The corp is resolved from the entity being built, and corpId must be set before add
        // stores the row.
        CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(weixinUser);

        weixinUser.setCorpId(corpInfoEntity.getId());
        weixinUser = _orgWeixinUserSerivice.add(weixinUser);
        return weixinUser;
    }

    @Override
    public WeixinOauthView checkWeixinOauth(String code, String componetAppId, String authAppId) throws WeixinException {
        WeixinOauthView view = new WeixinOauthView();
        if (StringUtils.isEmpty(code)) {
            return view;
        }

        WeixinProxy weixinProxy = getMp(componetAppId, authAppId);
        if (weixinProxy == null) {
            return view;
        }

        // getMp above serves only as a check that the authorised account resolves; the code
        // exchange itself goes through the component proxy.
        OauthToken token = getComponentProxy().component(componetAppId).getAuthorizationToken(authAppId, code);
        String openId = token.getOpenId();

        view.setOauth(true);
        view.setOpenId(openId);

        return view;
    }

    @Override
    public void updateWeixinUser(OrgUser4WechatEntity weixinUser, User user) {
        if (StringUtils.isNotEmpty(user.getNickName()) && StringUtils.isNotEmpty(user.getHeadimgurl())
                && (StringUtils.isEmpty(weixinUser.getUserName()) || StringUtils.isEmpty(weixinUser.getHeadimgurl()))) {
            weixinUser.setUnionid(user.getUnionId()); //设置unionid
            //可以更新用户信息
            weixinUser.setCity(user.getCity());
            weixinUser.setCountry(user.getCountry());
            weixinUser.setHeadimgurl(user.getHeadimgurl());
            weixinUser.setNickName(user.getNickName());
            weixinUser.setProvince(user.getProvince());
            weixinUser.setSex(SexTypeEnum.toSexTypeFromWchat(user.getGender()));
            try {
                _orgWeixinUserSerivice.update(weixinUser);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String uploadMediaFile(String componentAppId, String authAppId, String meidiaId) throws Exception {
        WeixinProxy weixinProxy = getMp(componentAppId, authAppId);
        if (weixinProxy == null) {
            return null;
        }
        // Looks up the storage processor registered under this name in _fileStorageProcess; the
        // file is uploaded there.
        IStorageProcesser upyunProcessor = CloudStorageModule.getCacheService(_fileStorageProcess, "upyun");

        MediaDownloadResult result = weixinProxy.downloadMedia(meidiaId, false);
        MimeType meidaType = result.getContentType().getMimeType();
        // The extension defaults to .jpg. MP3 must match exactly, while text is matched with
        // includes; for example audio/mp3 becomes .mp3 and any other audio type stays .jpg.
        String filetype = ".jpg";
        if (meidaType.equals(MimeType.AUDIO_MP3)) {
            filetype = ".mp3";
        } else if (meidaType.includes(MimeType.TEXT_PLAIN)) {
            filetype = ".txt";
        }
        // A random UUID file name keeps uploads from overwriting each other; the method returns
        // the processor's upload result.
        return upyunProcessor.uploadFile(IdGen.uuid() + filetype, result.getContent());
    }

    @Override
    public WechatResponse sendWechatTemplateMsg(String componentAppId, String authAppId, String openid, String msgJson)
            throws Exception {
        TemplateMessage tplMessage = WechatTemplateMsg.createTempMessage(openid, msgJson);
        // A null message means msgJson could not be turned into a template message, and it is
        // reported with code -2 without calling WeChat.
        if (tplMessage == null) {
            return WechatResponse.FAIL("-2", "创建模版消息失败");
        }
        // The raw send result string is wrapped as an OK response.
        String result = getMp(componentAppId, authAppId).sendTmplMessage(tplMessage);
        return WechatResponse.OK(result);
    }


    @Override
    public void regWechatHandle(IWechatHandle handle) {
        this._wechatHandleList.add(handle);
    }

    @Override
    public void OnSubscribe(String weidinId, User user, String eventKey) {
        for (IWechatHandle handle : _wechatHandleList) {
            handle.OnSubscribe(weidinId, user, eventKey);
        }
    }

    //文本消息
    @Override
    public void OnTextMsg(String weidinId, User user, TextMessage msg) {
        for (IWechatHandle handle : _wechatHandleList) {
            handle.OnTextMsg(weidinId, user, msg);
        }
    }

    //图片消息
    @Override
    public void OnImgMsg(String weidinId, User user, ImageMessage msg) {
        for (IWechatHandle handle : _wechatHandleList) {
            handle.OnImgMsg(weidinId, user, msg);
        }
    }

    private Button convert(WeixinMenuInfo menu) {
        // Copies only one level of sub-buttons; any subs of a sub are not carried over.
        Button btn = new Button(menu.getName(), menu.getContent(), menu.getType());
        List<WeixinMenuInfo> subs = menu.getSubs();
        for (WeixinMenuInfo sub : subs) {
            btn.pushSub(new Button(sub.getName(), sub.getContent(), sub.getType()));
        }
        return btn;
    }

    @Override
    public WeixinResponse eventCmdExcute(WeixinRequest request, MenuEventMessage message) {
        String eventKey = message.getEventKey();
        // The exact event key selects the script; null is returned when no script is registered
        // for it.
        IEventScript iscript = _eventScriptMap.get(eventKey);
        if (iscript != null) {
            return iscript.eventCmdExcute(request, message);
        }
        return null;
    }

    /**
     * Returns -1 when mp is null, 1 once createMenu returns (its ApiResult is only logged), and -2
     * if conversion or the API call throws.
     */
    public int updateMenu(WeixinProxy mp, WeixinMenuInfo[] menuList) {
        if (mp == null) {
            return -1;
        }
        try {
            List<Button> btns = Lists.newArrayList();
            for (WeixinMenuInfo menu : menuList) {
                Button btn = convert(menu);
                btns.add(btn);
            }
            ApiResult relt = mp.createMenu(btns);
            LOGGER.info("createMenu result: " + relt.toString());
            return 1;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return -2;
    }

    @Override
    public int updateMenu(String componentAppId, String authAppId, WeixinMenuInfo[] menuList) {
        // -1 here also covers a failed proxy lookup, since getMp turns exceptions into null.
        WeixinProxy mp = getMp(componentAppId, authAppId);
        if (mp == null) {
            return -1;
        }
        return updateMenu(mp, menuList);
    }


    @Override
    public WeixinComponentProxy getComponentProxy() {
        return _wechatProxyService.getComponentProxy();
    }

    @Override
    public WeixinAccountEntity getComponentAccount(Long corpId) {
        return _wechatProxyService.getComponentAccount(corpId);
    }

    @Override
    public WeixinProxy getMp(String componentAppId, String weixinId) {
        try {
            return _wechatProxyService.getWeixinProxy(componentAppId, weixinId);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public AesToken getAesToken(String wechatAppId) {
        // Returns null for an account that init() did not load and saveOrupdate has not saved.
        return _aesTokenMap.get(wechatAppId);
    }

    @Override
    public WechatPayService getPayService() {
        return _wechatPayService;
    }

    @Override
    public IWeixinAuthLinkService getWeixinAuthLinkService() {
        return _weixinAuthLinkService;
    }

    @Override
    public WeixinAccountEntity getWeixinAccount(String weixinId) {
        WeixinAccountEntity entity = _weixinAccountService.getAccountByAppid(weixinId);
        return entity;
    }

    @Override
    public WeixinAccountEntity getAccountByOrginId(String orginId) {
        return _weixinAccountService.getAccountByOrginId(orginId);
    }

    /**
     * When isnew is true, this returns whatever add returns. Otherwise it updates the row and
     * returns the same object that was passed in. Either way the account's AES token is installed,
     * as init() does, so its messages are served without a restart.
     */
    @Override
    public WeixinAccountEntity saveOrupdate(WeixinAccountEntity weixin, boolean isnew)
    {
        // The token is installed before the database write, so it stays in the map even if add or
        // update throws.
        _aesTokenMap.put(weixin.getWeixinId(), new AesToken(weixin.getWeixinId(), weixin.getToken(), weixin.getAesKey()));
        if (isnew)
        {
            return _weixinAccountService.add(weixin);
        }
        _weixinAccountService.update(weixin);
        return weixin;
    }
}
