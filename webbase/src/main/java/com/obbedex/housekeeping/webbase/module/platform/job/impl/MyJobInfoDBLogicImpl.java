/*
 * Queries and deletes an organization's job rows through MapperDao, and caches single-level
 * lookups in a Guava LoadingCache. The cached getMyJob builds a string key and tries the cache
 * first. Otherwise it calls the uncached single-level query and stores any non-null result.
 * delCache empties that same cache. Missing or empty arguments yield null, an empty list or 0
 * without running a query.
 */
package com.obbedex.housekeeping.webbase.module.platform.job.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.mapper.IMyJobInfoMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyJobInfoDBLogicImpl extends MapperDao<MyJobInfoEntity> implements IMyJobInfoDBLogic {

	protected static final Logger logger = LoggerFactory.getLogger(MyJobInfoDBLogicImpl.class);
	@Inject
	IMyJobInfoMapper _dao;

	/**
	 * Shared by the cached getMyJob, which reads and fills it, and delCache, which empties it; an
	 * entry is dropped one hour after it was last read or written.
	 */
	LoadingCache<String, MyJobInfoEntity> _jobCache = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build(new JobCacheLoader());

	@Inject
	public MyJobInfoDBLogicImpl(IMyJobInfoMapper mapper) {
		super(mapper, MyJobInfoEntity.class);
	}
	@Override
	public void delCache() {
		try {
			_jobCache.invalidateAll();
		} catch (Exception e) {
		}
	}
	@Override
	public MyJobInfoEntity getMyJob(Long orgId, Integer orgType, String jobType, Integer level,boolean fromCache) {
		if (orgId == null || orgType == null || StringUtils.isEmpty(jobType) || level == null) {
			return null;
		}
		// The key is the four values run together, e.g. orgId 5, orgType 2, jobType "cook" and
		// level 1 give "52cook1".
		String key = "" + orgId + "" + orgType + jobType + level;
		try {
			if (fromCache) {
				// On a missing key get throws, because JobCacheLoader returns null; the empty
				// catch swallows that and control falls through to the database lookup.
				MyJobInfoEntity info = _jobCache.get(key);
				if (info != null) {
					return info;
				}
			}
		} catch (Exception e) {
		}
		try {
			// Runs when fromCache is false too, and its result still refreshes the cache; a null
			// result is not stored, and an exception such as duplicate rows ends in null.
			MyJobInfoEntity info = getMyJob(orgId, orgType, jobType, level);
			if (info == null) {
				return null;
			}
			_jobCache.put(key, info);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public MyJobInfoEntity getMyJob(Long orgId, Integer orgType, String jobType, Integer level) {
		if (StringUtils.isEmpty(jobType)) {
			return null;
		}
		if (orgId == null || orgType == null || level == null) {
			return null;
		}

		MyJobInfoEntity param = new MyJobInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setJobType(jobType);
		param.setLevel(level);
		// Passing 3 rather than 1 lets a second matching row come back, and two or more rows make
		// the checkArgument below throw IllegalArgumentException.
		List<MyJobInfoEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		Preconditions.checkArgument(lists.size() < 2);
		return lists.get(0);
	}

	@Override
	public List<MyJobInfoEntity> getMyJob(Long orgId, Integer orgType, String jobType) {
		if (StringUtils.isEmpty(jobType)) {
			return Lists.newArrayList();
		}
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}

		MyJobInfoEntity param = new MyJobInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setJobType(jobType);
		// Bad arguments give an empty list here rather than the null the single-level lookup
		// returns.
		List<MyJobInfoEntity> lists = find(param, " level asc ", 0, 3);
		return lists;
	}

	@Override
	public List<MyJobInfoEntity> getMyJob(Long orgId, Integer orgType) {
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}

		MyJobInfoEntity param = new MyJobInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// This query covers all job types together, so no row cap is applied and every row comes
		// back.
		List<MyJobInfoEntity> lists = find(param, " level asc ", 0, Integer.MAX_VALUE);
		return lists;
	}

	@Override
	public long delJob(Long orgId, Integer orgType, String jobType) {
		if (orgId == null || orgType == null || StringUtils.isEmpty(jobType)) {
			return 0;
		}
		// Level is not part of the condition, so every level of this job type is removed; the
		// count comes from deleteWhere.
		Wheres wheres = Wheres.where().equal("orgId", orgId).equal("orgType", orgType).equal("jobType", jobType);
		return deleteWhere(MyJobInfoEntity.class, wheres);
	}

	private static class JobCacheLoader extends CacheLoader<String, MyJobInfoEntity> {

		@Override
		public MyJobInfoEntity load(String key) throws Exception {
			return null;
		}
	}
}
