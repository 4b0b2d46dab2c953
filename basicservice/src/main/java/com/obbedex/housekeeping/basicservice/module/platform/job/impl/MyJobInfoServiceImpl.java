/*
 * Looks up job info records through a cached entity data service, keyed by organisation id,
 * organisation type, job type and level. The constructor hands the key pattern and cache time to
 * BaseEntityDataService, and getDao and getCacheClient supply its storage and Redis client.
 * getSubKeys and getMyJob build the same sub-key, so a lookup produces the key string an entity is
 * indexed under.
 */
package com.obbedex.housekeeping.basicservice.module.platform.job.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.platform.job.IMyJobInfoService;
import com.obbedex.housekeeping.basicservice.module.platform.job.dao.IMyJobInfoDao;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class MyJobInfoServiceImpl extends BaseEntityDataService<MyJobInfoEntity> implements IMyJobInfoService{
	/**
	 * Every key string below starts with this prefix, so changing it produces new keys that never
	 * match ones already written.
	 */
	static final String VERSION="hk.v1.0.1_";
	static final String CACHE_PRE_KEY =VERSION+"MyJobInfoServiceImpl_cache";
	static final String CACHE_KEY =VERSION+"MyJobInfoServiceImpl_cache_%s";
	/**
	 * The four slots are filled in the order orgId, orgType, jobType, level, and getSubKeys and
	 * getMyJob must keep that order.
	 */
	static final String CACHE_SUB_KEY_NAME = VERSION+"MyJobInfoServiceImpl_cache_sub_cache_%s_%s_%s_%s";
	private  static final int CACHE_TIME =TimeUtils.SECONDS_HOUR;
	private static final String _cacheServiceName="core_cache_group_entity_0";
	@Inject IMyJobInfoDao _dao;
	@Inject 
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	@Inject
	public MyJobInfoServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, MyJobInfoEntity.class);
	}
	@Override
	protected IDao<MyJobInfoEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	@Override
	protected String[] getSubKeys(MyJobInfoEntity entity) { 
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_NAME, 
				entity.getOrgId()+"",entity.getOrgType()+"",entity.getJobType()+"",entity.getLevel()+"");
		return new String[]{subkey};
	}
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}
	@Override
	public MyJobInfoEntity getMyJob(Long orgId, Integer orgType, String jobType, Integer level) {
		// Any missing part, or an empty job type, yields null without touching the cache or the
		// DAO.
		if(orgId==null || orgType==null || level==null || StringUtils.isEmpty(jobType)){
			return null;
		}
		MyJobInfoEntity param = new MyJobInfoEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setJobType(jobType);
		param.setLevel(level);
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_NAME, param.getOrgId()+"",param.getOrgType()+"",param.getJobType()+"",param.getLevel()+"");
		return this.getByIndex(param, subkey);
	}
}
