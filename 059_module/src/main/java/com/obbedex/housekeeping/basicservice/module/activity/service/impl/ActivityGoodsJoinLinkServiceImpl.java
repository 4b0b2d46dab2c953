/*
 * Serves goods-activity link records through the inherited cached entity data service, wired by
 * Guice injection with a DAO and a named Redis client. The constructor gives the base class the
 * main cache key pattern and a one-day lifetime. getSubKeys builds a secondary key from activity
 * type, goods id and goods type. isGoodsJoinActivity rebuilds that same key from its arguments and
 * looks the link up through getByIndex. Null arguments return null before any lookup.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IActiveGoodsJoinLinkDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityGoodsJoinLinkServiceImpl extends BaseEntityDataService<ActivityGoodsJoinLinkEntity> implements IActivityGoodsJoinLinkService {
	protected static final Logger logger = LoggerFactory.getLogger(BuyGiveActivityServiceImpl.class);

	@Inject
	IActiveGoodsJoinLinkDao _dao;

	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Every cache key starts with VERSION, so changing it moves all reads and writes to fresh keys
	 * and leaves older entries unread.
	 */
	private static final String VERSION = "hk.v1.0.1_";
	private static final String CACHE_KEY = VERSION + "activity_goods_joinlink_cache_%s";
	private static final String CACHE_SUB_KEY = VERSION + "activity_goods_joinlink_sub_cache_%s_%s_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	@Inject
	public ActivityGoodsJoinLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, ActivityGoodsJoinLinkEntity.class);
	}

	@Override
	protected IDao<ActivityGoodsJoinLinkEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(ActivityGoodsJoinLinkEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getActivityType(), entity.getGoodsId(), entity.getGoodsType());
		return new String[] { key };
	}

	private final String cacheServiceName = "core_cache_group_entity_0";

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType) {
		if (goodsId == null || goodsType == null || activityType == null) {
			return null;
		}
		ActivityGoodsJoinLinkEntity param = new ActivityGoodsJoinLinkEntity();
		param.setGoodsType(goodsType);
		param.setGoodsId(goodsId);
		param.setActivityType(activityType);
		// Uses the same pattern and argument order as getSubKeys so the key matches the one
		// getSubKeys produces for a stored entity; reordering either side alone makes every lookup
		// miss.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, param.getActivityType(), param.getGoodsId(), param.getGoodsType());
		return (ActivityGoodsJoinLinkEntity) getByIndex(param, key);
	}
}
