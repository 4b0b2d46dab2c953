/*
 * Manages house worker users through the cached entity service, with each worker also indexed by
 * mobile number. It also issues login tokens. generateToken stores a token-to-worker-id mapping in
 * Redis for thirty days, and getHouseWorkerByToken reads that mapping back and loads the worker
 * through the base get.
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

public class HouseWorkerServiceImpl extends BaseEntityDataService<HouseWorkerUserEntity> implements IHouseWorkerService {

    @Inject
    private IHouseWorkerDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.1.0_";

    /**
     * A sub key per mobile number. getSubKeys and getHouseWorkerByTelephone must build it the same
     * way so they refer to the same index entry.
     */
    private static final String CACHE_TEL_SUB_KEY = VERSION + "houseworkder_user_telephone_%s_sub_cache";
    private static final String CACHE_KEY = VERSION + "houseworkder_user_cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private static final String CACHE_TOKEN_Login_KEY = VERSION + "houseworker_user_login_cache_token_%s";

    /**
     * The lifetime of a login token in seconds: thirty days.
     */
    private int cache_time_token = TimeUtils.DAY_SECONDS * 30;

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseWorkerServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, HouseWorkerUserEntity.class);
    }

    @Override
    protected IDao<HouseWorkerUserEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(HouseWorkerUserEntity entity) {
        String tkey = CacheUtils.genCacheKey(CACHE_TEL_SUB_KEY, entity.getMobile());
        return new String[]{tkey};
    }

    /**
     * 获取缓存客户端
     */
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
        // Besides the mobile number, the lookup parameter also sets delete time to 0, which
        // narrows the match to records holding that value.
        param.setDeleteTime(0L);

        return (HouseWorkerUserEntity) this.getByIndex(param, phoneKey);
    }

    @Override
    public String generateToken(Long hoseWorkerId) {
        IRedis redis = this.getCacheClient();
        // The current time in milliseconds goes into the token, so two calls for the same worker
        // give different tokens.
        String key = System.currentTimeMillis() + "";
        byte[] tokenbeyes = TokenUtils.getToken(hoseWorkerId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        // Every '=' becomes '_' and every '+' becomes '-'. The Redis key is built from this
        // altered string, so clients must send the token back exactly in this form.
        token = token.replace("=", "_").replace("+", "-");

        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_Login_KEY, token);
        // The worker id is stored as a decimal string, and getHouseWorkerByToken parses it back
        // into a number.
        redis.set(tokenKey, hoseWorkerId + "", this.cache_time_token);

        return token;
    }

    @Override
    public HouseWorkerUserEntity getHouseWorkerByToken(String token) {
        IRedis redis = this.getCacheClient();
        String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_Login_KEY, token);
        String userId = redis.get(tokenKey);

        // A token that was never issued, or has expired after thirty days, finds no value and
        // gives null.
        if (userId == null) {
            return null;
        }
        return this.get(Long.parseLong(userId));
    }

    @Override
    public void updateHouseWorker(HouseWorkerUserEntity entity) {
        this.update(entity);
    }

    @Override
    public int getWorkerCount(Long orgId, Integer orgType) {
        return _dao.getWorkerCount(orgId, orgType);
    }
}
