/*
 * Caches gift bag usage log entities by wiring a DAO, a key pattern, a one-day expiry and a Redis
 * client into the shared cached entity data service. It adds no query methods of its own.
 * getSubKeys supplies one secondary key per entity, built from eight of its fields.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IUserGiftbagLogDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IUserGiftbagLogService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGiftbagLogServiceImpl extends BaseEntityDataService<UserGiftbagLogEntity> implements IUserGiftbagLogService {

    protected static final Logger logger = LoggerFactory.getLogger(UserGiftbagLogServiceImpl.class);

    @Inject
    private IUserGiftbagLogDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1";
    /**
     * VERSION has no trailing separator here, so keys begin with hk.v1.0.1giftbag_usedlog_cache_
     * followed by the filled-in value.
     */
    private static final String CACHE_KEY = VERSION + "giftbag_usedlog_cache_%s";
    /**giftBagId, userId, userType, fromType, fromOwnerId, fromOwnType, goodsId, goodsType*/
    private static final String CACHE_SUB_KEY = VERSION + "giftbag_usedlog_SUB_cache_%s_%s_%s_%s_%s_%s_%s_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private static final int CACHE_HOT_TIME = TimeUtils.DAY_SECONDS * 10;
    /**
     * Resource name that getCacheClient asks the injected cacheService for.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public UserGiftbagLogServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, UserGiftbagLogEntity.class);
    }

    @Override
    protected IDao<UserGiftbagLogEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(UserGiftbagLogEntity entity) {
        // Arguments follow the order of the eight placeholders. Reordering either side changes
        // every key, and entities that differ in any one of these fields get different keys.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getGiftBagId(), entity.getUserId(), entity.getUserType(),
                entity.getFromType(), entity.getFromOwnerId(), entity.getFromOwneType(),entity.getGoodsId(), entity.getGoodsType());
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        // Fetches the Redis client through CacheUtils on each call, by cacheServiceName.
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }
}
