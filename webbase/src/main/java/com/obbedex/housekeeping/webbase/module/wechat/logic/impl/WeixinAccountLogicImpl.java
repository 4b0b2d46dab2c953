/*
 * Looks up weixin account rows by app id or by origin id. Lookups by app id go through an
 * in-memory cache whose entries expire an hour after they are written. Every database hit by app
 * id refreshes that cache, whether or not the caller asked for cached data, and cleanCache drops
 * all entries. Lookups by origin id always go to the database.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.wechat.logic.IWeixinAccountLogic;
import com.obbedex.housekeeping.webbase.module.wechat.mapper.IWeixinAccountMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinAccountLogicImpl extends MapperDao<WeixinAccountEntity> implements IWeixinAccountLogic {
    protected static final Logger logger = LoggerFactory.getLogger(WeixinAccountLogicImpl.class);

    @Inject
    IWeixinAccountMapper _dao;

    /**
     * The loader below returns null, so on a miss Guava's get throws instead of loading;
     * getByAppId catches that and falls back to the database.
     */
    LoadingCache<String, WeixinAccountEntity> _wechatAccountCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build(new WechatAccountCacheLoader());


    @Inject
    public WeixinAccountLogicImpl(IWeixinAccountMapper _weixinAccountMapper) {
        super(_weixinAccountMapper, WeixinAccountEntity.class);
    }


    @Override
    public void cleanCache() {
        this._wechatAccountCache.invalidateAll();
    }

    /**
     * With fromCache false the cache is not read, but it is still overwritten with the row found,
     * so a forced read also refreshes later cached reads.
     */
    @Override
    public WeixinAccountEntity getByAppId(String appId, boolean fromCache) {
        if (StringUtils.isEmpty(appId)) {
            return null;
        }
        String key = appId;
        WeixinAccountEntity wechatAccount = null;

        try {
            if (fromCache) {
                wechatAccount = _wechatAccountCache.get(key);
                if (wechatAccount != null) {
                    return wechatAccount;
                }
            }
        } catch (Exception e) {
        }
        WeixinAccountEntity param = new WeixinAccountEntity();
        param.setWeixinId(appId);
        // At most 2 rows are read, so a second account with the same app id makes the check below
        // throw IllegalArgumentException. Finding none returns null and caches nothing.
        List<WeixinAccountEntity> lists = _dao.find(param, null, 0, 2);
        if (lists == null || lists.size() < 1) {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        wechatAccount = lists.get(0);
        _wechatAccountCache.put(key, wechatAccount);
        return wechatAccount;

    }

    @Override
    public WeixinAccountEntity getAccountByOrginId(String orginId) {
        if (StringUtils.isEmpty(orginId)) {
            return null;
        }
        WeixinAccountEntity param = new WeixinAccountEntity();
        param.setOriginId(orginId);
        // Unlike getByAppId, there is no cache and no duplicate check; if two rows share the
        // origin id, the first one returned is used.
        List<WeixinAccountEntity> aestokenList = find(param, null, 0, 2);
        if (aestokenList == null || aestokenList.size() < 1) {
            return null;
        }

        return aestokenList.get(0);
    }


    private static class WechatAccountCacheLoader extends CacheLoader<String, WeixinAccountEntity> {

        @Override
        public WeixinAccountEntity load(String key) throws Exception {
            return null;
        }
    }


}
