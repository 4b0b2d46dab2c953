/*
 * Provides the organisation dictionary tree data service by configuring the generic
 * BaseEntityDataService with a versioned cache key pattern, a TimeUtils.DAY_SECONDS cache time and
 * the entity class, and by supplying the injected DAO. It derives no sub-keys from an entity and
 * resolves its Redis client by the named cache group.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IDicBaseDao;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IOrgDicTreeDao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgDicTreeEntity;
import com.obbedex.housekeeping.basicservice.module.dic.service.IOrgDicTreeService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgDicTreeServiceImpl extends
		BaseEntityDataService<OrgDicTreeEntity> implements
		IOrgDicTreeService {

	protected static final Logger LOGGER = LoggerFactory
			.getLogger(OrgDicTreeServiceImpl.class);


	@Inject
	IOrgDicTreeDao _dao;


	@Inject
	public OrgDicTreeServiceImpl() {
		// The static key and time constants are already initialised when the constructor runs, so
		// passing them to super is valid.
		super(CACHE_KEY, CACHE_TIME, OrgDicTreeEntity.class);
	}

	@Override
	protected IDicBaseDao<OrgDicTreeEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(OrgDicTreeEntity entity) {
		String[] subkeys = new String[0];
		return subkeys;
	}

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Redis cache group name passed to CacheUtils when getCacheClient resolves a client.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}


	/**
     * 使用版本号区分不同的缓存
     */
    private static final  String VERSION = "hk.v1.1.1_";
	
	/**
	 * CACHE_KEY carries a %s format placeholder; formatted with 42 it would read
	 * hk.v1.1.1_org_dic_treee_cache_42, while CACHE_PRE_KEY is the same text without the suffix.
	 */
	private static final String CACHE_PRE_KEY = VERSION + "org_dic_treee_cache";
	private static final String CACHE_KEY = VERSION + "org_dic_treee_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

}
