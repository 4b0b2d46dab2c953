/*
 * Provides stored log entities through a generic cached entity data service: the constructor hands
 * the base class a cache key pattern and an hour-long lifetime, and the overrides supply the
 * injected DAO, an empty sub-key set and a Redis client. The paged lookup skips the cache and goes
 * straight to the DAO with generated SQL.
 */
package com.obbedex.housekeeping.basicservice.module.user.fetchcash.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogDao;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFetchCashLogServiceImpl extends BaseEntityDataService<UserFetchCashLogEntity> implements IUserFetchCashLogService {

	protected static final Logger logger = LoggerFactory.getLogger(UserFetchCashLogServiceImpl.class);
	
	@Inject
	private IUserFetchCashLogDao _dao;
	
	private static final String VERSION = "hk.v1.0.1_";
	/**
	 * Changing VERSION changes every key, so entries cached under the old prefix are no longer
	 * found.
	 */
	private static final String _CACHE_KEY = VERSION + "user_fetchcash_log_cache_id_%s";
	public static final int _CACHE_TIME = TimeUtils.SECONDS_HOUR;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	private final String _cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public UserFetchCashLogServiceImpl() {
		super(_CACHE_KEY, _CACHE_TIME, UserFetchCashLogEntity.class);
	}
	
	@Override
	protected IDao<UserFetchCashLogEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(
			UserFetchCashLogEntity entity) {
		// An empty array means no extra keys are derived from an entity's fields.
		return new String[]{};
	}

	protected IRedis getCacheClient() {
		// The client is looked up on each call from the injected resource service, using the fixed
		// group name.
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}

	@Override
	public List<UserFetchCashLogEntity> selectLogs(Wheres wheres, Integer pageNo, Integer pageSize) {
		try {
			// The SQL is generated from the entity class, the conditions and the paging values.
			String sql = SqlMapProvider.selectWhereData(UserFetchCashLogEntity.class, wheres, pageNo, pageSize);
			logger.info(sql);
			return _dao.findLogsBySql(sql);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Any exception, whether from building the SQL or from the query, ends up here, so callers
		// get an empty list both on error and when nothing matches.
		return Lists.newArrayList();
	}

}
