/*
 * Order log entities are stored through the DAO with the caching inherited from
 * BaseEntityDataService. Only the per-entity key built from CACHE_KEY is used, with a one-day
 * lifetime and no secondary keys. The Redis client comes from the "core_cache_group_entity_0"
 * group of the injected cache service.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderLogDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderLogServiceImpl extends BaseEntityDataService<OrderLogEntity> implements IOrderLogService {
    protected static final Logger logger = LoggerFactory.getLogger(OrderLogServiceImpl.class);

    @Inject
    private IOrderLogDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    // 版本号
    private static final String VERSION = "hk.V1.0.1_";

    // 一级缓存key 前缀
    private static final String CACHE_PRE_KEY = VERSION + "order_log_cache";

    // 一级缓存
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";


    /**
     * One-day lifetime for each cached order log, handed to the base constructor with CACHE_KEY.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    /**
     * Redis group name used by getCacheClient to pick the client from the injected service.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrderLogServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrderLogEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(OrderLogEntity orderLog) {
        // 注意：这一实体没有二级缓存
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrderLogEntity> getDao() {
        return _dao;
    }

}
