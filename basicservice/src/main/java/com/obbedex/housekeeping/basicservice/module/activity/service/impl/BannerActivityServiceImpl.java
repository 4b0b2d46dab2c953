/*
 * Serves banner activity entities through the shared entity-cache base class and adds a Redis list
 * cache per organisation. getBannerList reads a Redis set keyed by org id and type. When that set
 * is empty it fills the set from the DAO with rows whose nstate is 1. delFromCache lets the base
 * class evict the entity and then deletes that organisation's set, so the next getBannerList call
 * reloads it from the DAO.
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
import com.obbedex.housekeeping.basicservice.module.activity.dao.IBannerActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBannerActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BannerActivityServiceImpl extends
		BaseEntityDataService<BannerActivityEntity>  implements IBannerActivityService {
	
	protected static final Logger logger = LoggerFactory
			.getLogger(BannerActivityServiceImpl.class);
	
	@Inject
	private IBannerActivityDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	private static final String VERSION = "hk.v1.0.1_";
	public static final String CACHE_PRE_KEY = VERSION
			+ "banner_activity_cache";

	/**
	 * This template is for single entities and goes to the base class; CACHE_LIST_KEY below names
	 * the per-organisation set of banners.
	 */
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	private static final String CACHE_LIST_KEY = CACHE_PRE_KEY + "_list_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	@Inject
	public BannerActivityServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,BannerActivityEntity.class);
	}

	@Override
	protected IDao<BannerActivityEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(BannerActivityEntity entity) {
		// Returns no secondary keys; the per-organisation set is cleared by delFromCache below
		// instead.
		return new String[] {};
	}

	private final String cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Resolves the Redis client named by cacheServiceName through CacheUtils on each call.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService,
				cacheServiceName);
	}
	
	@Override
	public void delFromCache(BannerActivityEntity entity) {
		// Exceptions from either deletion are logged and swallowed, so a cache failure never
		// reaches the caller. A failed set delete leaves stale banners until the key expires.
		try {
			super.delFromCache(entity);
			// The key must be built exactly as in getBannerList, or this delete misses the set
			// that method fills.
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, entity.getOrgId()+"",entity.getOrgType()+"");
			
			IRedis redis = this.getCacheClient();
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}
	
	@Override
	public List<BannerActivityEntity> getBannerList(Long orgId, Integer orgType) {
		if(orgId==null || orgType==null){
			return Lists.newArrayList();
		}
		List<BannerActivityEntity> bannerList = Lists.newArrayList();
		
		IRedis redis = this.getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, orgId+"",orgType+"");
		// The Set carries no order from the DAO, so banners come back in whatever order the set
		// yields.
		Set<BannerActivityEntity> set = redis.smembersObject(key);
		if (set != null && !set.isEmpty()) {
			bannerList = Lists.newArrayList(set);
		}
		
		// An empty set counts as a miss. An organisation with no active banners adds nothing to
		// the set, so every call for it reaches the DAO.
		if (bannerList.isEmpty()) {
			BannerActivityEntity param = new BannerActivityEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			param.setNstate(1);
			
			List<BannerActivityEntity> lists = _dao.find(param, null, null);
			if (lists != null && lists.size() > 0) {
				for (BannerActivityEntity entity : lists) {
					bannerList.add(entity);
					redis.saddObject(key, entity);
				}
			}
			// Expiry runs after the adds and is called even when no row was added.
			redis.expire(key, CACHE_TIME);
		}
		
		return bannerList;
	}
}
