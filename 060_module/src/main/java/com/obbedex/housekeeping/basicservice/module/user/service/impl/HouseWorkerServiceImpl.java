/*
 * Stores and looks up house-worker users through a generic cached entity service: the constructor
 * gives the base class the entity key pattern, expiry and type, while getDao and getSubKeys supply
 * the DAO and a mobile-number key so getHouseWorkerByTelephone can go through getByIndex. Login
 * tokens live apart in a Redis group reached through getCacheClient. generateToken maps a token to
 * the worker id, and getHouseWorkerByToken reads that id back and loads the entity with get, so a
 * token only resolves after generateToken stored it.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IHouseWorkerDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.Base64Util;
import com.obbedex.mycommon.utils.TimeUtils;
import com.obbedex.mycommon.utils.TokenUtils;

import java.util.List;

public class HouseWorkerServiceImpl extends BaseEntityDataService<HouseWorkerUserEntity> implements IHouseWorkerService {

    @Inject
    private IHouseWorkerDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    /**
     * Prefix on every key built here, so changing it points all reads at new keys.
     */
    private static final String VERSION = "hk.v1.0.8_";

    //以手机号维度缓存具体某个用户的信息
    private static final String CACHE_TEL_SUB_KEY = VERSION + "houseworkder_user_telephone_%s_sub_cache";

    private static final String CACHE_KEY = VERSION + "houseworkder_user_cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    // 标识生成Token的缓存逻辑
    private static final String CACHE_TOKEN_Login_KEY = VERSION + "houseworker_user_login_cache_token_%s";

    /**
     * Thirty times TimeUtils.DAY_SECONDS, passed as the expiry of each token key in redis.set.
     */
    private int cache_time_token = TimeUtils.DAY_SECONDS * 30;

    /**
     * Group name handed to CacheUtils.getRedisCacheClient for the token keys.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseWorkerServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, HouseWorkerUserEntity.class);
    }

    @Override
    protected IDao<HouseWorkerUserEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(HouseWorkerUserEntity entity) {
        // Must build the same key as getHouseWorkerByTelephone, or phone lookups and this sub key
        // diverge.
        String tkey = CacheUtils.genCacheKey(CACHE_TEL_SUB_KEY, entity.getMobile());
        return new String[]{tkey};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void delFromCache(HouseWorkerUserEntity entity) {
        super.delFromCache(entity);
    }

    @Override
    public HouseWorkerUserEntity getHouseWorkerByTelephone(String telephone) {
        String phoneKey = CacheUtils.genCacheKey(CACHE_TEL_SUB_KEY, telephone);
        HouseWorkerUserEntity param = new HouseWorkerUserEntity();
        param.setMobile(telephone);
        // The probe entity carries only the mobile number, paired with the phone key.
        HouseWorkerUserEntity entity = getByIndex(param, phoneKey);
        return entity;
    }

    @Override
    public HouseWorkerUserEntity addHouseWorker(HouseWorkerUserEntity entity) {
        return add(entity);
    }


    @Override
    public String generateToken(Long hoseWorkerId) {
        IRedis redis = getCacheClient();
        // Current milliseconds feed TokenUtils.getToken, so repeat calls for one id at different
        // moments get different input.
        String key = System.currentTimeMillis() + "";
        byte[] tokenbeyes = TokenUtils.getToken(hoseWorkerId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        // Swaps '=' for '_' and '+' for '-', e.g. "ab+c=" becomes "ab-c_"; the stored key uses
        // this form, so callers must send it unchanged.
        token = token.replace("=", "_");
        token = token.replace("+", "-");
        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_Login_KEY, token);
        redis.set(tokenKey, hoseWorkerId + "", cache_time_token);

        return token;
    }

    @Override
    public HouseWorkerUserEntity getHouseWorkerByToken(String token) {
        IRedis redis = getCacheClient();
        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_Login_KEY, token);
        String userId = redis.get(tokenKey);
        // A missing or expired token key returns null without touching the entity store.
        if (userId == null) {
            return null;
        }
        // Long.parseLong throws on a non-numeric value; generateToken stores decimal ids.
        return get(Long.parseLong(userId));
    }

    @Override
    public List<HouseWorkerUserEntity> findHouseWorker(HouseWorkerUserEntity param) {
        // Queries the DAO directly, at most 100 rows from offset 0.
        return _dao.find(param, 0, 100);
    }

    @Override
    public void updateHouseWorker(HouseWorkerUserEntity entity) {
        update(entity);
    }


}
