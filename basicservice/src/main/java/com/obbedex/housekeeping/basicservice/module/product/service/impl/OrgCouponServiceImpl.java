/*
 * Cached data service for org coupons. The base class gets the entity cache key and a one-day
 * lifetime, and this class supplies only the DAO, an empty set of sub keys and a Redis client from
 * the core_cache_group_entity_0 group.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgCouponDao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgCouponService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgCouponServiceImpl extends BaseEntityDataService<OrgCouponEntity> implements IOrgCouponService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgCouponServiceImpl.class);


    @Inject
    private IOrgCouponDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    /**
     * Version prefix on the coupon cache key; changing it moves every coupon to new keys.
     */
    private static final String VERSION = "hk.v1.0.2_";
    // 缓存key
    private static final String CACHE_KEY = VERSION
            + "org_coupon_cache_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;// 缓存1天

    /**
     * The named resource group that getCacheClient requests from the injected Redis service.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgCouponServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgCouponEntity.class);
    }

    @Override
    protected IDao<OrgCouponEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(OrgCouponEntity entity) {
        // Returning an empty array gives the base class no secondary keys, so this class adds no
        // cached index besides the main key.
        return new String[0];
    }



    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

}
