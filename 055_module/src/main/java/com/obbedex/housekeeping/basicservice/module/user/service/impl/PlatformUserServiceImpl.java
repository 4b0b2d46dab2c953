/*
 * Reads platform users by id, by promotion code and by login token, with entity caching from the
 * base class. Promotion codes act as a secondary index: getSubKeys builds a key from each entity's
 * code, and getUserByPromotionCode passes the same kind of key to getByIndex. Token lookup reads a
 * user id stored as a string in Redis under a key built from the token, then loads the user by
 * that id.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.user.dao.IPlatformUserDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IPlatformUserService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class PlatformUserServiceImpl extends BaseEntityDataService<PlatformUserEntity> implements IPlatformUserService {
	/**
	 * Filled with the token; the value stored under it is the user id as a string.
	 */
	public static final String TOKEN_USER_NAME = "v1.0.3_hk_mgr_user_token_%s";
	final static String VERSION = "hk.v1.0.1_";
	final static String CACHE_KEY = VERSION + "platformUserserviceimpl_cache_%s";
	final static String CACHE_SUB_KEY_PROMOTION = VERSION + "platformuser_promotion_sub_cache_%s";
	final static String CACHE_SUB_KEY_NAME = VERSION + "platformuser_name_sub_cache_%s";
	private static final int CACHE_TIME = TimeUtils.SECONDS_HOUR;
	private final static String _cacheServiceName = "core_cache_group_entity_0";

	@Inject
	IPlatformUserDao _dao;
	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> _cacheService;

	@Inject
	public PlatformUserServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, PlatformUserEntity.class);
	}

	@Override
	protected IDao<PlatformUserEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(PlatformUserEntity entity) {
		// Uses the same key format as getUserByPromotionCode, so lookups by code match the index
		// written for each entity.
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_PROMOTION, entity.getPromotionCode());
		return new String[]{subkey};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}

	@Override
	public PlatformUserEntity getUserByPromotionCode(String code) {
		PlatformUserEntity param = new PlatformUserEntity();
		param.setPromotionCode(code);
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY_PROMOTION, param.getPromotionCode());
		PlatformUserEntity entity = (PlatformUserEntity) this.getByIndex(param, subkey);
		return entity;
	}

	@Override
	public PlatformUserEntity getUserByToken(String token) {
		// A null or empty token returns null without touching Redis.
		if(StringUtils.isEmpty(token)) return null;
		IRedis redis = getCacheClient();
		String keycookie = String.format(TOKEN_USER_NAME, token);
		String strId = redis.get(keycookie);
		// A missing token key means no logged-in user, so null is returned.
		if(strId == null){
			return null;
		}
		// Long.valueOf throws NumberFormatException if the stored value is not a number.
		PlatformUserEntity  user =  get(Long.valueOf(strId));
		return user;
	}
}
