/*
 * Cacheable holder for a short-URL access token. It keeps the token string, its lifetime in
 * milliseconds counted from createTime, the absolute expiry timestamp from the response, and a
 * creation time stamped at construction.
 */
package com.obbedex.housekeeping.commonservice.module.shorturl.impl;

import com.obbedex.housekeeping.basicservice.common.cache.MyCacheable;

public class UrlAccessToken implements MyCacheable {

    private String accessToken;
    private Long expireTime;//过期时间 相对时间值
    private Long expireTimestamp;//过期时间 绝对时间
    private Long createTime;

    /**
     * The no-arg form gives an empty token with zero lifetime.
     */
    public UrlAccessToken() {
        this.accessToken = "";
        this.expireTime = 0L;
        this.expireTimestamp = 0L;
        this.createTime = System.currentTimeMillis();
    }

    public UrlAccessToken(String token, Long expireTime, Long timesstamp) {
        this.accessToken = token;
        this.expireTime = expireTime;
        this.expireTimestamp = timesstamp;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * The service treats a token as stale once createTime + getExpires() minus its margin has
     * passed.
     */
    @Override
    public long getExpires() {
        return expireTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}
