/*
 * Serves user coupon entities through the DAO with caching from the base class, which builds each
 * entry's key from CACHE_KEY and keeps it for CACHE_TIME. The class supplies the DAO, declares no
 * secondary index keys and resolves its Redis client by the named cache group.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserCouponService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserCouponServiceImpl extends BaseEntityDataService<UserCouponEntity> implements IUserCouponService {
    protected static final Logger logger = LoggerFactory.getLogger(UserCouponServiceImpl.class);
    @Inject
    IUserCouponDao _dao;
    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    //redis version
    private final static String VERSION = "hk.V1.1.3_";
    /**
     * The single placeholder is filled by the base class for each coupon's own cache entry.
     */
    private final static String CACHE_KEY = VERSION + "user_wealth_coupon_cache_%s";
    /**
     * Takes two placeholders and ends with a fixed suffix.
     */
    private final static String CACHE_COUPON_LOG_GIVE_KEY = VERSION + "user_wealth_coupon_give_log_%s_%s_cache";
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Name of the Redis group that getCacheClient resolves through cacheService.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public UserCouponServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, UserCouponEntity.class);
    }


    @Override
    protected IDao<UserCouponEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(UserCouponEntity userCouponEntity) {
        // No secondary index keys, so coupons are only cached under the base key.
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


}
