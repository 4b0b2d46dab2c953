/*
 * Stores and reads track records for a user id and user type through the injected DAO, on top of a
 * generic cached entity service. The constructor hands the base class a cache key pattern and a
 * one-day lifetime. Reads and deletes skip the DAO and return an empty result when either the user
 * id or the user type is null.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IHouseWorkerTracksDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerTracksService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class HouseWorkerTracksServiceImpl extends BaseEntityDataService<HouseWorkerTracksEntity>
		implements IHouseWorkerTracksService {
	@Inject
	private IHouseWorkerTracksDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private static final String VERSION = "hk.v1.0.2_";

	/**
	 * Key pattern with one %s placeholder, prefixed by VERSION so a new version string yields a
	 * separate key space.
	 */
	private static final String CACHE_KEY = VERSION + "courie_tracksr_cache_%s";

	/**
	 * Cache lifetime of one day, in seconds.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public HouseWorkerTracksServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, HouseWorkerTracksEntity.class);
	}

	@Override
	protected IDao<HouseWorkerTracksEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(HouseWorkerTracksEntity entity) {

		// No extra cache keys are derived from an entity.
		return new String[] {};
	}

	protected IRedis getCacheClient() {
		// Resolves the Redis client for the named cache group on each call.
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public HouseWorkerTracksEntity addTracks(HouseWorkerTracksEntity entity) {
		HouseWorkerTracksEntity enity = _dao.save(entity);
		return enity;
	}

	@Override
	public List<HouseWorkerTracksEntity> getTracks(Long userId, Integer userType, int lastCount) {
		if (userId == null || userType == null) {
			return Lists.newArrayList();
		}
		HouseWorkerTracksEntity findp = new HouseWorkerTracksEntity();
		findp.setUserId(userId);
		findp.setUserType(userType);
		// Ordered by id descending, page 0 with page size lastCount, as in find.
		List<HouseWorkerTracksEntity> find = _dao.find2(findp, "id desc", 0, lastCount);
		return find;
	}

	@Override
	public List<HouseWorkerTracksEntity> find(HouseWorkerTracksEntity param, String order, Integer pageNo,
			Integer pageSize) {
		return _dao.find2(param, order, pageNo, pageSize);
	}

	@Override
	public int deleteTracks(Long userId, Integer userType, Long maxTime) {
		if (userId == null || userType == null) {
			return 0;
		}
		// maxTime is passed through unchecked and may be null.
		return _dao.deleteTracks(userId, userType, maxTime);
	}
}
