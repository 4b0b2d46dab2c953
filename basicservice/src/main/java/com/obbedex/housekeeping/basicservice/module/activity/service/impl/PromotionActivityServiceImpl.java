/*
 * Serves promotion activity entities through the shared entity-cache base class and keeps a Redis
 * set per organisation. getActivityList reads the set for an org id and type. When that set is
 * empty it loads rows with nstate 1 from the DAO, adds each to the set and sets a week-long
 * expiry. delFromCache deletes that set and then lets the base class evict the entity, so the next
 * list call reloads from the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IPromotionActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IPromotionActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromotionActivityServiceImpl extends BaseEntityDataService<PromotionActivityEntity>
		implements IPromotionActivityService {

	protected static final Logger logger = LoggerFactory.getLogger(PromotionActivityServiceImpl.class);

	@Inject
	IPromotionActivityDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * The version prefix hk.v1.0.2_ is part of every key built here. Changing it makes existing
	 * entries unreachable until they expire.
	 */
	private static final String VERSION = "hk.v1.0.2_";
	private static final String CACHE_PRE_KEY = VERSION + "activity_promotion_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";

	/**
	 * This template takes two values, the org id and then the org type, in the order used by both
	 * delFromCache and getActivityList.
	 */
	private static final String CACHE_LIST_KEY = CACHE_PRE_KEY + "_list_cache_%s_%s";

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	@Inject
	public PromotionActivityServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, PromotionActivityEntity.class);
	}

	@Override
	protected IDao<PromotionActivityEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(PromotionActivityEntity entity) {
		return new String[] {};
	}

	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		// Resolves the Redis client named by cacheServiceName through CacheUtils on each call.
		return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	public void delFromCache(PromotionActivityEntity entity) {
		// The set is deleted before base-class eviction, and each step has its own try. A failure
		// in the first still lets the second run, and both failures are only logged.
		try {
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, entity.getOrgId() + "", entity.getOrgType() + "");

			IRedis redis = this.getCacheClient();
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		try {
			super.delFromCache(entity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public List<PromotionActivityEntity> getActivityList(Long orgId, Integer orgType) {
		// A null org id or type returns a new empty list without reaching Redis.
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}
		List<PromotionActivityEntity> activitylists = Lists.newArrayList();

		IRedis redis = this.getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, orgId + "", orgType + "");
		// The set gives no defined order, so activities are not returned in DAO order.
		Set<PromotionActivityEntity> set = redis.smembersObject(key);
		if (set != null && !set.isEmpty()) {
			activitylists = Lists.newArrayList(set);
		}

		// An empty set counts as a miss. Because nothing is added when the DAO finds no rows, an
		// organisation without active promotions queries the DAO on every call.
		if (activitylists.isEmpty()) {
			PromotionActivityEntity param = new PromotionActivityEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			param.setNstate(1);

			List<PromotionActivityEntity> lists = _dao.find(param, null, null);
			if (lists != null && lists.size() > 0) {
				for (PromotionActivityEntity entity : lists) {
					activitylists.add(entity);
					redis.saddObject(key, entity);
				}
			}
			// The expiry is 7 × CACHE_TIME. With CACHE_TIME one day in seconds, that is a week,
			// and it is applied even when no row was added.
			redis.expire(key, CACHE_TIME * 7);// 缓存7天，不要太长
		}

		return activitylists;
	}
}
