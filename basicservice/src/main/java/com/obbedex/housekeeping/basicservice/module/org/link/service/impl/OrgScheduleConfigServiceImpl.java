/*
 * Serves schedule config entities through a cached data service base and keeps one Redis set per
 * organization and org type that lists its configs. getScheduleConfigList reads that set; on a
 * miss it loads the rows ordered by start time through getScheduleConfigListFromDB, adds each one
 * to the set and sets an expiry of seven times CACHE_TIME. delFromCache removes the entity through
 * the base and then drops the group set, so the next list read reloads from the database. Redis
 * errors during the list read are logged and turned into an empty list; during the group delete
 * they are logged and ignored.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgScheduleConfigDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgScheduleConfigService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgScheduleConfigServiceImpl extends BaseEntityDataService<OrgScheduleConfigEntity> implements
		IOrgScheduleConfigService {

	protected static final Logger logger = LoggerFactory.getLogger(OrgScheduleConfigServiceImpl.class);

	@Inject
	private IOrgScheduleConfigDao _dao;
	
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private final static String VERSION = "hk.v1.0.2_";
	/**
	 * This constant is public and has no version prefix; getPreKey returns it as is, while the two
	 * key patterns below add VERSION in front of it.
	 */
	public static final String CACHE_PRE_KEY = "org_schedule_config";
	private static final String CACHE_KEY= VERSION+CACHE_PRE_KEY+"_cache_%s";
	/**
	 * Key of the group set, filled with the org id and the org type.
	 */
	private final static String CACHE_LIST_KEY = VERSION+CACHE_PRE_KEY+"_listCache_%s_%s";
	private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgScheduleConfigServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,OrgScheduleConfigEntity.class);
	}
	
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected IDao<OrgScheduleConfigEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(OrgScheduleConfigEntity entity) {
		return new String[]{};
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	@Override
	public void delFromCache(OrgScheduleConfigEntity entity){
		super.delFromCache(entity);
		// Runs after the base removal so that list reads stop returning the cached set that held
		// this entity.
		deleteListCache(entity);
	}
	
	public List<OrgScheduleConfigEntity> getScheduleConfigListFromDB(Long orgId,Integer orgType) {
		if(orgType==null||orgId==null){
			return Lists.newArrayList();
		}
		OrgScheduleConfigEntity param = new OrgScheduleConfigEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// Rows come back ordered by start_time ascending. Only a cache miss returns them in that
		// order; a read from the Redis set need not keep it.
		List<OrgScheduleConfigEntity> alllist = _dao.find2(param, " start_time asc ", null, null);
		return alllist;
	}

	void deleteListCache(OrgScheduleConfigEntity entity){
		try {
			IRedis redis = getCacheClient();
			// A null entity makes the getter calls throw inside the try, so the error is only
			// logged and nothing is deleted.
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, entity.getOrgId(),entity.getOrgType());
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public List<OrgScheduleConfigEntity> getScheduleConfigList(Long orgId,Integer orgType) {
		if(orgType==null||orgId==null){
			return Lists.newArrayList();
		}
		// Any exception from Redis or the DAO reaches the catch below, and the caller gets an
		// empty list instead of the exception.
		try {
			List<OrgScheduleConfigEntity> orderList =Lists.newArrayList();
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, orgId, orgType);
			Set<OrgScheduleConfigEntity> orderSets = redis.smembersObject(key);
			if (orderSets!=null&&!orderSets.isEmpty()) {
				orderList = com.google.common.collect.Lists.newArrayList(orderSets);
			}
			// cache miss: load from the database and refill the cached set
			if(orderList.isEmpty()){
				List<OrgScheduleConfigEntity> alllist = getScheduleConfigListFromDB(orgId,orgType);
				if(alllist!=null&&alllist.size()>0){
					for(OrgScheduleConfigEntity entity:alllist){
						orderList.add(entity);
						redis.saddObject(key, entity);
					}
				}
				// The expiry is set even when no rows were added, so an organization with no
				// configs goes to the database on every call.
				redis.expire(key, CACHE_TIME*7);
			}
			return orderList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}
}
