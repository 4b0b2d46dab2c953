/*
 * Serves UserCouponEntity data by handing BaseEntityDataService a cache key pattern, a one-day
 * cache lifetime and the entity class, then supplying the pieces the base class asks for through
 * overrides. Database access goes through the injected IUserCouponDao returned by getDao.
 * getSubKeys returns no extra keys, and getCacheClient looks up a Redis client from the named
 * cluster through CacheUtils.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao.IUserCouponDao;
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

/**
 * 用户可用优惠券 IMPL
 **/
public class UserCouponServiceImpl extends BaseEntityDataService<UserCouponEntity> implements IUserCouponService {
    /**
     * 日志
     */
    protected static final Logger logger = LoggerFactory.getLogger(UserCouponServiceImpl.class);

    /**
     * 获取数据的DAO操作类，供父类对该类进行查询
     */
    @Inject
    IUserCouponDao _dao;

    /**
     * 缓存服务
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * 版本号
     */
    private static final String VERSION = "hk.V1.1.3_";
    /**
     * 核心缓存
     */
    private static final String CACHE_KEY = VERSION + "user_wealth_coupon_cache_%s";
    /**
     * 优惠券赠送日志相关缓存
     */
    private static final String CACHE_COUPON_LOG_GIVE_KEY = VERSION + "user_wealth_coupon_give_log_%s_%s_cache";

    /**
     * 缓存一天
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    /**
     * 缓存集群名称
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    /**
     * Guice injects the DAO and cache fields only after this constructor returns, so nothing may
     * use them during construction.
     */
    @Inject
    public UserCouponServiceImpl() {
        // The key pattern has one %s slot and the VERSION prefix, so a different prefix gives keys
        // that never match existing entries.
        super(CACHE_KEY, CACHE_TIME, UserCouponEntity.class);
    }

    @Override
    protected IDao<UserCouponEntity> getDao() {
        // This stays null until field injection has run.
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(UserCouponEntity entity) {
        // An empty array means each entity has no secondary cache keys.
        return new String[0];
    }

    /**
     * The client is resolved again on every call from the cacheService provider and the fixed
     * cluster name.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }
}
