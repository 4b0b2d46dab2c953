/*
 * Serves pay-type link entities through a cached data service base and keeps one Redis set per
 * organization and org type that holds its links. getOrgPayList reads that set; on a miss it loads
 * rows from the DAO, adds each one to the set and sets an expiry of seven times CACHE_TIME.
 * delFromCache removes the entity through the base and then drops the group set, so the next list
 * read reloads from the database. The Redis client is looked up by the fixed service name each
 * time it is needed.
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
import com.obbedex.housekeeping.basicservice.module.org.link.dao.IOrgPayTypeLinkDao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgPayTypeLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgPayTypeLinkServiceImpl extends BaseEntityDataService<OrgPayTypeLinkEntity> implements
		IOrgPayTypeLinkService {

	protected static final Logger logger = LoggerFactory.getLogger(OrgPayTypeLinkServiceImpl.class);

	@Inject
	private IOrgPayTypeLinkDao _dao;
	
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private final static String VERSION = "hk.v1.0.2_";
	private static final String CACHE_PRE_KEY = VERSION+"org_paytype_link_cache";
	private static final String CACHE_KEY= VERSION+"org_paytype_link_cache_%s";
	/**
	 * Key of the group set; the two placeholders take the org id and the org type, so each pair
	 * gets its own set.
	 */
	private final static String CACHE_LIST_KEY = VERSION+"org_paytype_link_cache_listCache_%s_%s";
	private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgPayTypeLinkServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,OrgPayTypeLinkEntity.class);
	}
	
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected IDao<OrgPayTypeLinkEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(OrgPayTypeLinkEntity linkEntity) {
		// Returns an empty array, so the base class gets no secondary keys for this entity.
		return new String[]{};
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	@Override
	public void delFromCache(OrgPayTypeLinkEntity linkEntity){
		super.delFromCache(linkEntity);
		// Dropping the group set here keeps getOrgPayList from serving the old set until it
		// expires.
		cleanGroupCache(linkEntity);
	}
	
	private void cleanGroupCache(OrgPayTypeLinkEntity linkEntity){
		// The group key cannot be built without both ids, so nothing is removed.
		if(linkEntity==null||linkEntity.getOrgId()==null || linkEntity.getOrgType()==null){
			return;
		}
		// Redis errors are logged and swallowed, so a cache failure does not fail the deletion
		// from cache.
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY, linkEntity.getOrgId()+"",linkEntity.getOrgType()+"");
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	

	@Override
	public List<OrgPayTypeLinkEntity> getOrgPayList(Long orgId, Integer orgType) {
		// A null id, or an org id below 1, returns a new empty list without touching Redis.
		if(orgId==null||orgType==null||orgId<1){
			return Lists.newArrayList();
		}
		List<OrgPayTypeLinkEntity> paylist = Lists.newArrayList();
		String key = CacheUtils.genCacheKey(
				CACHE_LIST_KEY, orgId+"",
				orgType+""
		);
		IRedis redis = getCacheClient();
		Set<OrgPayTypeLinkEntity> set = redis.smembersObject(key);
		if (set!=null&&!set.isEmpty()) {
			// A Redis set has no order, so on a cache hit the list order need not match the
			// database order.
			paylist = com.google.common.collect.Lists.newArrayList(set);
		}
		// cache miss: load from the database and refill the cached set
		if(paylist.isEmpty()){
			OrgPayTypeLinkEntity param = new OrgPayTypeLinkEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			// Matches rows on orgId and orgType only, with no ordering and no paging.
			List<OrgPayTypeLinkEntity> lists = _dao.find2(param, null, null, null);
			if(lists!=null&&lists.size()>0){
				for(OrgPayTypeLinkEntity entity:lists){
					paylist.add(entity);
					redis.saddObject(key, entity);
				}
			}
			// The expiry is set even when no rows were found; in that case no set exists, so each
			// later call queries the database again.
			redis.expire(key, CACHE_TIME*7);
		}
		return paylist;
	}
}
