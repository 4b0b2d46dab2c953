/*
 * Serves an organisation's schedule configs through a Redis set used as a read-through cache.
 * getScheduleConfigList reads the set and treats an empty result as a miss. On a miss it loads the
 * configs from the database in start_time order, adds each one to the set, and sets an expiry.
 * delFromCache runs the base eviction and then deletes that set, so the next read reloads from the
 * database. Entities register no sub keys, so only the primary key and the list key are involved.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgScheduleConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgScheduleConfigServiceImpl extends BaseEntityDataService<OrgScheduleConfigEntity> implements
		IOrgScheduleConfigService {

	protected static final Logger logger = LoggerFactory
			.getLogger(OrgScheduleConfigServiceImpl.class);

	@Inject
	private IOrgScheduleConfigDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private static final String VERSION = "hk.v1.0.2_";
	public static final String CACHE_PRE_KEY = "org_schedule_config";
	private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY
			+ "_cache_%s";
	/**
	 * Formatted with orgId then orgType, so each organisation and type pair has its own set.
	 */
	private static final String CACHE_LIST_KEY = VERSION + CACHE_PRE_KEY
			+ "_listCache_%s_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public OrgScheduleConfigServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, OrgScheduleConfigEntity.class);
	}

	@Override
	protected IDao<OrgScheduleConfigEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(OrgScheduleConfigEntity orgScheduleConfigEntity) {
		// No secondary index keys are returned, so configs can only be read by primary key or
		// through the per-organisation list.
		return new String[0];
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public void delFromCache(OrgScheduleConfigEntity entity) {
		// The list key is built from the entity's orgId and orgType, so the entity passed in must
		// carry both for the right set to be dropped.
		super.delFromCache(entity);
		deleteListCache(entity);
	}

	public List<OrgScheduleConfigEntity> getScheduleConfigListFromDB(Long orgId, Integer orgType) {
		if (orgType == null || orgId == null) {
			return Lists.newArrayList();
		}
		OrgScheduleConfigEntity param = new OrgScheduleConfigEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// The database result is ordered by start_time ascending. A list read back from the Redis
		// set instead follows the set's iteration order.
		List<OrgScheduleConfigEntity> alllist = _dao.find2(param, " start_time asc ", null, null);
		return alllist;
	}

	/**
	 * Failures are logged and swallowed, so an unreachable Redis does not make the eviction in
	 * delFromCache throw.
	 */
	void deleteListCache(OrgScheduleConfigEntity entity) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, entity.getOrgId(), entity.getOrgType());
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public List<OrgScheduleConfigEntity> getScheduleConfigList(Long orgId, Integer orgType) {
		if (orgType == null || orgId == null) {
			return Lists.newArrayList();
		}
		try {
			List<OrgScheduleConfigEntity> orderList = Lists.newArrayList();
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, orgId, orgType);
			Set<OrgScheduleConfigEntity> orderSets = redis.smembersObject(key);
			// A null or empty set counts as a miss. An organisation with no configs therefore goes
			// to the database on every call.
			if (orderSets != null && !orderSets.isEmpty()) {
				orderList = Lists.newArrayList(orderSets);
			}
			if (orderList.isEmpty()) {
				List<OrgScheduleConfigEntity> alllist = getScheduleConfigListFromDB(orgId, orgType);
				if (alllist != null && alllist.size() > 0) {
					for (OrgScheduleConfigEntity entity : alllist) {
						orderList.add(entity);
						// Each entity is added to the returned list and to the set in the same
						// pass, so the first caller gets the database rows without a second read.
						redis.saddObject(key, entity);
					}
				}
				// Expiry is seven times CACHE_TIME and is set after all adds. In Redis, expire on
				// a key that was never created because nothing was added has no effect.
				redis.expire(key, CACHE_TIME * 7);
			}


			return orderList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

}
