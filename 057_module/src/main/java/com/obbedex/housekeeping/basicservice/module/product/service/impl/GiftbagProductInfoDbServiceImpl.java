/*
 * Data service for giftbag product info entities. It supplies BaseEntityDataService with a DAO, a
 * Redis client and a cache key pattern, and adds one name search that skips the cache. The
 * constructor passes the key pattern and TTL to the base class. The base class then calls getDao,
 * getSubKeys and getCacheClient to reach storage.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGiftbagProductInfoDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftbagProductInfoDbServiceImpl extends BaseEntityDataService<GiftbagProductInfoEntity>
		implements IGiftbagProductInfoDbService {

	protected static final Logger logger =  LoggerFactory.getLogger(GiftbagProductInfoDbServiceImpl.class);
	
	@Inject
	private IGiftbagProductInfoDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.3";
	public static final String CACHE_PRE_KEY = "giftbag_pdinfo_cache_";
	/**
	 * Entity cache key pattern handed to the base class, with one %s slot per entity; changing
	 * VERSION or the prefix changes every key this pattern produces.
	 */
	private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public GiftbagProductInfoDbServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, GiftbagProductInfoEntity.class);
		
	}
	
	@Override
	protected IDao<GiftbagProductInfoEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(GiftbagProductInfoEntity entity) {
		// An empty array gives the base class no secondary index keys for these entities.
		return new String[]{};
	}
	
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
	}
	@Override
	public List<GiftbagProductInfoEntity> findByName(Long corpId,String name) {
		// A blank name, a null corpId or a corpId below 1 returns an empty mutable list without
		// reaching the DAO.
		if(StringUtils.isEmpty(name) || (corpId == null || corpId<1)){
			return Lists.newArrayList();
		}
		// Wraps the name in % wildcards for a contains match, so "box" becomes "%box%". The org
		// type is always the corp index.
		String searchStr = "%"+ name +"%";
		return _dao.findByName(corpId, OrgTypeEnum.corp.getIndex(), searchStr);
	}

}
