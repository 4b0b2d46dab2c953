/*
 * Loads platform administrator users through the inherited entity cache, which keeps entries for
 * an hour and adds a secondary key per promotion code. getUserByToken reads a user id stored under
 * a token key in Redis and loads that user; no method in this class writes such keys.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IPlatformUserDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 管理员用户表存取相关
 */
public class PlatformUserServiceImpl extends BaseEntityDataService<PlatformUserEntity> implements IPlatformUserService {

    final static String VERSION = "hk.v1.0.4_";
    /**
     * Token key format without the VERSION prefix; getUserByToken fills it with String.format.
     */
    public final static String TOKEN_USER_NAME = "v1.0.6_hk_mgr_user_token_%s";

    final static String CACHE_PRE_KEY = VERSION + "platformUserserviceimpl_cache";
    final static String CACHE_KEY = VERSION + "platformUserserviceimpl_cache_%s";
    final static String CACHE_SUB_KEY_PROMOTION = VERSION + "platformUserserviceimpl_cache_sub_cache_%s";

    private static final int CACHE_TIME = TimeUtils.SECONDS_HOUR;
    private static final String _cacheServiceName = "core_cache_group_entity_0";

    @Inject
    IPlatformUserDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;


    @Inject
    public PlatformUserServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, PlatformUserEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected IDao<PlatformUserEntity> getDao() {
        return _dao;
    }


    @Override
    protected String[] getSubKeys(PlatformUserEntity entity) {
        // Same template as getUserByPromotionCode, so lookup and eviction share the key.
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_PROMOTION, entity.getPromotionCode());
        return new String[]{subkey};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
    }

    @Override
    public PlatformUserEntity getUserByPromotionCode(String code) {
        PlatformUserEntity param = new PlatformUserEntity();
        param.setPromotionCode(code);
        // The code goes into the key and the probe as given, with no empty check.
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_PROMOTION, param.getPromotionCode());
        return getByIndex(param, subkey);
    }


    @Override
    public PlatformUserEntity getUserByToken(String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        IRedis redis = getCacheClient();
        String keycookie = String.format(TOKEN_USER_NAME, token);
        String strId = redis.get(keycookie);
        if (strId == null) {
            return null;
        }
        // Long.valueOf throws NumberFormatException on a non-numeric stored value, and nothing
        // here catches it or Redis errors.
        return this.get(Long.valueOf(strId));
    }
}
