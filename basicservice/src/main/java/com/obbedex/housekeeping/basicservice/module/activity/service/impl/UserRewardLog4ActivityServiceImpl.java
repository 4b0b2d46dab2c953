/*
 * Cached data service for UserRewardLog4ActiveEntity records. The base class is built with a key
 * pattern, a TimeUtils.DAY_SECONDS lifetime and the entity class. getDao hands it the injected
 * _dao, and getCacheClient resolves the Redis resource named by cacheServiceName. For each entity,
 * getSubKeys builds one extra key from nine of its fields.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IUserRewardLog4ActiveDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IUserRewardLog4ActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：b端用户任务记录
 *
 */
public class UserRewardLog4ActivityServiceImpl extends BaseEntityDataService<UserRewardLog4ActiveEntity> implements IUserRewardLog4ActivityService {
	
    protected final static Logger logger = LoggerFactory.getLogger(UserRewardLog4ActivityServiceImpl.class);

    @Inject
    private IUserRewardLog4ActiveDao _dao;

    @Override
    protected IDao<UserRewardLog4ActiveEntity> getDao() {
        return _dao;
    }

    @ServiceRedis
    @Inject
    protected INameResourceService<IRedis> cacheService;
    // 缓存redis版本
    private static final String VERSION = "hk.v1.0.1_";
    // 缓存前缀
    private static final String CACHE_PRE_KEY = VERSION + "user_activity_rewardlog_cache";
    /**
     * The single %s slot is filled per entity. Because the VERSION prefix is part of every key,
     * changing it makes keys written under the old prefix unreachable.
     */
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Nine %s slots, filled in order by the nine arguments in getSubKeys. Adding, removing or
     * reordering a field there needs the same change here.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_cache_%s_%s_%s_%s_%s_%s_%s_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Name of the Redis resource that getCacheClient looks up through cacheService.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public UserRewardLog4ActivityServiceImpl() {
        // Gives the base class the per-entity key pattern, the cache lifetime and the entity type.
        super(CACHE_KEY, CACHE_TIME, UserRewardLog4ActiveEntity.class);
    }

    @Override
    protected String[] getSubKeys(UserRewardLog4ActiveEntity entity) {
        // The argument order must match the slots of CACHE_SUB_KEY. Two records that agree on all
        // nine fields produce the same sub-key.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getActiveId(), entity.getActivityType(),
                entity.getUserId(), entity.getUserType(), entity.getGoodsId(), entity.getGoodsType(),
                entity.getFromType(), entity.getFromOwnerId(), entity.getFromOwneType());
        return new String[]{key};
    }
    
	/**
	 * Both CACHE_KEY and CACHE_SUB_KEY begin with this prefix.
	 */
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


}
