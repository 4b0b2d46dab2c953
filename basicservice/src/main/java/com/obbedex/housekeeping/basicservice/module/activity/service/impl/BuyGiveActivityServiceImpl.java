/*
 * Serves buy-and-give activity entities through the shared entity-cache base class, with one extra
 * cache key per bought goods item. getActiveByBuyGoods looks up the active activity for a goods id
 * and type via getByIndex, under a key built from CACHE_SUB_KEY. getSubKeys builds that same key
 * from an entity. delFromCache also clears all caches of the reward-goods and join-goods link
 * services.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IBuyGiveActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuyGiveActivityServiceImpl extends
		BaseEntityDataService<BuyGiveActivityEntity>  implements IBuyGiveActivityService {
	
	protected static final Logger logger = LoggerFactory
			.getLogger(BuyGiveActivityServiceImpl.class);
	
	@Inject
	IBuyGiveActivityDao _dao;
	
	@Inject
	IActivityGoodsJoinLinkService _joinActivityGoodsLinkService;
	
	@Inject
	IActiveGiveGoodsLinkService _rewardGoodsLinkService;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.1_";
	private static final String CACHE_PRE_KEY = VERSION
			+ "activity_buygive_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	
	/**
	 * Unlike CACHE_KEY, this template does not start with CACHE_PRE_KEY. It takes the bought goods
	 * id first, then its type.
	 */
	private static final String CACHE_SUB_KEY = VERSION
			+ "activity_buygive_cachesub_cache_%s_%s";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	@Inject
	public BuyGiveActivityServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,BuyGiveActivityEntity.class);
	}

	@Override
	protected IDao<BuyGiveActivityEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(BuyGiveActivityEntity entity) {
		// This uses the same arguments in the same order as getActiveByBuyGoods. If the two
		// differ, they address different entries.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getBuyGoodsId(),entity.getBuyGoodsType());
		return new String[] {key};
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	private final String cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Resolves the Redis client named by cacheServiceName through CacheUtils on each call.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService,
				cacheServiceName);
	}
	
	@Override
	public void delFromCache(BuyGiveActivityEntity entity) {
		// Base-class eviction runs first and is not wrapped in a try. An exception from it skips
		// both link-service clears and reaches the caller.
		super.delFromCache(entity);
		
		this._rewardGoodsLinkService.delAllCache();
		this._joinActivityGoodsLinkService.delAllCache();
	}

	@Override
	public BuyGiveActivityEntity getActiveByBuyGoods(Long goodsId, Integer goodsType) {
		// A null id or type returns null without touching the cache or the DAO.
		if(goodsId==null || goodsType==null){
			return null;
		}
		BuyGiveActivityEntity param = new BuyGiveActivityEntity();
		param.setBuyGoodsType(goodsType);
		param.setBuyGoodsId(goodsId);
		// nstate 1 is part of the lookup but not of the key, so the key varies only by goods id
		// and type.
		param.setNstate(1);
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, param.getBuyGoodsId(),param.getBuyGoodsType());
		BuyGiveActivityEntity activity = this.getByIndex(param,key);
		return activity;
	}
}
