/*
 * Serves user gift bag usage logs entirely through the base entity data service, with no lookup
 * methods of its own. Entries are cached under a key per id and one subkey made from eight fields
 * of the log. The cache client comes from the entity cache group shared with the other product
 * services.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IUserGiftbagLogDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IUserGiftbagLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGiftbagLogServiceImpl extends BaseEntityDataService<UserGiftbagLogEntity> implements IUserGiftbagLogService {
	protected static final Logger logger = LoggerFactory.getLogger(UserGiftbagLogServiceImpl.class);
	
	@Inject
	private IUserGiftbagLogDao _dao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	/**
	 * This version has no trailing underscore, so the prefix reads
	 * "hk.v1.0.1giftbag_usedlog_cache".
	 */
	private static final String VERSION = "hk.v1.0.1";

	private static final String CACHE_PRE_KEY = VERSION+"giftbag_usedlog_cache";
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	/**
	 * The pattern has eight %s slots, one for each field passed in getSubKeys.
	 */
	private static final String CACHE_SUB_KEY=CACHE_PRE_KEY+"_sub_cache_%s_%s_%s_%s_%s_%s_%s_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private static final int CACHE_HOT_TIME = TimeUtils.DAY_SECONDS*10;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public UserGiftbagLogServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, UserGiftbagLogEntity.class);
	}
	@Override
	protected IDao<UserGiftbagLogEntity> getDao() {
		return _dao;
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	@Override
	protected String[] getSubKeys(UserGiftbagLogEntity entity) {
		// The eight fields must stay in this order to fill the slots. Any lookup that uses this
		// subkey must pass the same fields in the same order.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,entity.getGiftBagId(),entity.getUserId(),entity.getUserType(),
				entity.getFromType(),entity.getFromOwnerId(),entity.getFromOwneType(),entity.getGoodsId(),entity.getGoodsType());
		return new String[]{key};
	}
	protected IRedis getCacheClient() {
		// Uses the same cache group name as the organization product and category services.
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}



}
