/*
 * Serves sales user records through the shared cached entity base class and adds two lookups
 * besides the primary id: by user id with user type, and by company id with salesman code. Each
 * lookup builds a probe entity and a cache key and passes both to the base getByIndex. getSubKeys
 * derives the same two keys from a stored entity, so the keys used for reading and those derived
 * from entities stay in step.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dbs.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesUserInfoDao;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class SalesUserInfoServiceImpl extends BaseEntityDataService<SalesUserInfoEntity> implements ISalesUserInfoService {
	@Inject
	private ISalesUserInfoDao _dao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.1_";
	/**区分id */
	private static final String CACHE_PRE_KEY = VERSION+"sales_user_cache";
	/** 缓存key */
	private static final String CACHE_KEY = CACHE_PRE_KEY+"_%s";
	
	/**userid  和usertype*/
	private static final String CACHE_SUB_KEY = CACHE_PRE_KEY+"_sub_%s_%s";
	
	/**  企业id和账号  */
	private static final String CACHE_SUB_KEY_CODE =  CACHE_PRE_KEY+"_sub_code_%s_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public SalesUserInfoServiceImpl() {
		// Hands the base class the primary cache key format, the cache lifetime and the entity
		// type it maps.
		super(CACHE_KEY, CACHE_TIME, SalesUserInfoEntity.class);
	}

	@Override
	protected IDao<SalesUserInfoEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	protected String[] getSubKeys(SalesUserInfoEntity arg0) {
		// Parts are turned into text by string concatenation, so a null user type or company id
		// becomes the text null instead of throwing.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,arg0.getUserId()+"",arg0.getUserType()+"");
		String key2 = CacheUtils.genCacheKey(CACHE_SUB_KEY_CODE,arg0.getCorpId()+"",arg0.getCode());
		return new String[]{ key, key2 };
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(
				cacheService, cacheServiceName);
	}

	@Override
	public SalesUserInfoEntity getSalesMan(Long userId, Integer userType) {
		// A missing part returns null at once, with no cache or database access.
		if(userId == null || userType == null)return null;
		SalesUserInfoEntity param = new SalesUserInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		// Must use the same format and part order as the first key in getSubKeys, or this read and
		// the key derived for stored entities would differ.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,userId+"",userType+"");
		return getByIndex(param, key);
	}

	@Override
	public SalesUserInfoEntity getSalesMan(Long corpId, String salesCode) {
		// Rejects an empty code as well as a null one, together with a null company id.
		if(corpId == null || StringUtils.isEmpty(salesCode))return null;
		SalesUserInfoEntity param = new SalesUserInfoEntity();
		param.setCorpId(corpId);
		param.setCode(salesCode);
		String key2 = CacheUtils.genCacheKey(CACHE_SUB_KEY_CODE,corpId+"",salesCode);
		return getByIndex(param, key2);
	}

}
