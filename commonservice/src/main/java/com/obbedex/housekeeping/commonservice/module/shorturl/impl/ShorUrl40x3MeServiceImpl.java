/*
 * Turns a long URL into a short one through a remote HTTP shortening API that needs an access
 * token. getShortUrl first calls getAccessToken, which reads the token from the instance field or,
 * failing that, from Redis under a fixed key, and rejects it once it is within CUTMS of expiry.
 * When no usable token exists, createToken runs the two-step getCode then getAccessTokenByReq
 * exchange and stores the result in both Redis and the field. Failure paths log and return null
 * instead of throwing, so callers read null as "no short URL".
 */
package com.obbedex.housekeeping.commonservice.module.shorturl.impl;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.util.Consts;
import com.google.common.collect.Maps;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.housekeeping.basicservice.common.utils.HttpClientUtils;
import com.obbedex.housekeeping.basicservice.common.utils.MD5Util;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.mycommon.codec.util.HessianCodecUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.net.URLEncoder;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShorUrl40x3MeServiceImpl implements IShortUrlService {
    protected static final Logger logger = LoggerFactory.getLogger(ShorUrl40x3MeServiceImpl.class);
    public static final String SERVICE_NAME = "0x3.me";
    //缓存过期时间提前的时间量（单位：毫秒）
    long CUTMS = 5 * 60 * 1000;

    private IRedis _redis;
    private String _host;

    /**
     * One fixed Redis key for every instance on the same Redis, so a token created by one process
     * can be reused by another.
     */
    private static final String CACHE_KEY_TOKEN = "hk.1.0.4" + "_short_url_x3me_access_code_token";
    /**
     * In-memory copy checked before Redis; createToken replaces it.
     */
    private UrlAccessToken _acccessToken;

    public ShorUrl40x3MeServiceImpl(IRedis redis, String host) {
        this._redis = redis;
        this._host = host;
    }

    /**
     * First step of the token exchange: a GET whose JSON data field holds the code. A response
     * without a status field counts as success.
     */
    private String getCode() throws Exception {
        String reqUrl = _host + "/apis/authorize/getCode";
        String result = HttpClientUtils.doGetURL(reqUrl);

        JSONObject resultObj = JSONObject.parseObject(result);
        Integer status = resultObj.getInteger("status");
        String info = resultObj.getString("info");
        String data = resultObj.getString("data");

        if (status != null && status != 1) {
            logger.error("getCode api error: status:{},info:{}", status, info);
            return null;
        }
        return data;
    }


    private UrlAccessToken getAccessTokenByReq(String code) throws Exception {
        String api_key = "YOUR_API_KEY";
        String secretkey = "YOUR_SECRET_KEY";

        String request_time = TimeUtils.formatYMDHMSTime(System.currentTimeMillis());
        // The signature input joins the api_key=, code= and request_time= pairs with no separators
        // and appends the secret key; the MD5 digest of this string is sent as sign.
        String sign = "api_key=" + api_key + "code=" + code + "request_time=" + request_time + secretkey;
        String signMd5 = MD5Util.encodeByMD5(sign); //sign = api_key+code+request_time+secretkey md5后的摘要

        String reqUrl = _host + "/apis/authorize/getAccessToken";

        JSONObject reqObj = new JSONObject();
        reqObj.put("api_key", api_key);
        reqObj.put("code", code);
        reqObj.put("request_time", request_time);
        reqObj.put("sign", signMd5);

        String bodyJson = reqObj.toJSONString();
        String contentType = "application/x-www-form-urlencoded";

        // The body goes out as a form body, so the four fields are joined as name=value pairs
        // separated by &.
        bodyJson = "api_key=" + api_key + "&code=" + code + "&request_time=" + request_time + "&sign=" + signMd5;

        String reltString = HttpClientUtils.doPostURL(reqUrl, bodyJson, contentType, null);

        JSONObject reltObj = JSONObject.parseObject(reltString);
        Integer status = reltObj.getInteger("status");
        String info = reltObj.getString("info");
        String data = reltObj.getString("data");

        if (status != null && status != 1) {
            logger.error("getAccessToken api error; status:{},info:{}", status, info);
            return null;
        }

        JSONObject accessTokenObj = JSONObject.parseObject(data);

        String access_token = accessTokenObj.getString("access_token");
        String expire_time = accessTokenObj.getString("expire_time");
        Long expire_timestamp = accessTokenObj.getLong("expire_timestamp");

        //注意：expire 是相对时间,时间毫秒
        Long expireTime = TimeUtils.getYMDHMTime(expire_time);

        // The lifetime is stored relative to now: if expire_time parses to two hours ahead,
        // expires is 7,200,000 ms, counted from the new token's createTime.
        UrlAccessToken token = new UrlAccessToken(access_token, (expireTime - System.currentTimeMillis()), expire_timestamp);

        logger.info("token created, expire_time:{}", expire_time);

        return token;
    }

    private UrlAccessToken getAccessToken() {
        try {
            // Redis is read only when no token is held in memory; a decode error is logged and
            // falls through to the null check below.
            if (_acccessToken == null) {
                String key = CACHE_KEY_TOKEN;
                try {
                    byte[] value = _redis.get(key.getBytes(Consts.UTF_8));
                    Object o = HessianCodecUtil.decode(value);
                    if (o != null) {
                        UrlAccessToken t = (UrlAccessToken) o;
                        _acccessToken = t;
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if (_acccessToken == null) {
                logger.error("缓冲 token为null");
                return null;
            }

            // Staleness check with a margin: with expires 7,200,000 ms and CUTMS 300,000 ms, a
            // token created at t is rejected from t + 6,900,000 ms, so it is renewed five minutes
            // early.
            if (_acccessToken.getCreateTime() + _acccessToken.getExpires() - CUTMS < System.currentTimeMillis()) {
                logger.error("token 过期时间:{}",
                        TimeUtils.formatYMDHMSTime(_acccessToken.getExpires() + System.currentTimeMillis()));
                return null;
            }
            return _acccessToken;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }


    private UrlAccessToken createToken() {
        try {
            String code = this.getCode();
            UrlAccessToken token = getAccessTokenByReq(code);

            if (token == null) {
                return null;
            }

            String key = CACHE_KEY_TOKEN;

            byte[] cacheKey = key.getBytes(Consts.UTF_8);
            byte[] valueBytes = HessianCodecUtil.encode(token);

            // The Redis TTL in seconds uses the same margin, (7,200,000 - 300,000) / 1000 = 6,900
            // s, so the cached entry expires about when getAccessToken would reject it.
            _redis.set(cacheKey, valueBytes, (int) (token.getExpires() - CUTMS) / 1000);

            _acccessToken = token;
            return _acccessToken;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String getShortUrl(String longUrl) {
        try {
            UrlAccessToken token = this.getAccessToken();
            if (token == null) {
                // A null from getAccessToken, whether the token is missing or near expiry,
                // triggers a new token exchange.
                token = createToken();
            }

            if (token == null) {
                logger.error("token 为null");
                return null;
            }

            String reqUrl = _host + "/apis/urls/add";
            String contentType = "application/x-www-form-urlencoded";

            // The long URL is percent-encoded because it is sent as a form field value.
            String longUrl2 = URLEncoder.encode(longUrl);

            String bodyJson = "longurl=" + longUrl2;

            Map<String, String> headMap = Maps.newHashMap();
            // The token travels in the access-token header, not in the body.
            headMap.put("access-token", token.getAccessToken());

            String reltString = HttpClientUtils.doPostURL(reqUrl, bodyJson, contentType, headMap);

            JSONObject reltObj = JSONObject.parseObject(reltString);
            Integer status = reltObj.getInteger("status");
            String info = reltObj.getString("info");
            String data = reltObj.getString("data");

            if (status != null && status != 1) {
                logger.error("getShortUrl api error: status:{},info:{}", status, info);
                return null;
            }

            // On success, data is a JSON object whose short_url field is returned; if that field
            // is absent, the result is null.
            JSONObject dataObj = JSONObject.parseObject(data);

            String shortUrl = dataObj.getString("short_url");

            return shortUrl;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
