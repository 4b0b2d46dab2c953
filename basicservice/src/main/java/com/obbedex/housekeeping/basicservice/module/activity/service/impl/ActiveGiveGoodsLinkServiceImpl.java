/*
 * Data service for reward-goods link rows, adding a Redis list cache on top of the per-entity
 * caching of BaseEntityDataService. getGiveGoodsList reads a Redis set keyed by activity id and
 * type. When that set is missing or empty, it loads the rows from the DAO, adds each one to the
 * set and sets an expiry of TimeUtils.DAY_SECONDS. delFromCache drops that set before the
 * base-class eviction, and delAllCache deletes every key that contains CACHE_PRE_KEY. All Redis
 * calls go through the client that getCacheClient returns for the named cache group.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IActiveGiveGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveGiveGoodsLinkServiceImpl extends BaseEntityDataService<ActivityRewardGoodsLinkEntity> implements IActiveGiveGoodsLinkService{

	protected final static Logger logger = LoggerFactory.getLogger(ActiveGiveGoodsLinkServiceImpl.class);
	@Inject
	private IActiveGiveGoodsLinkDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Every key below is VERSION + CACHE_PRE_KEY + suffix. delAllCache matches on CACHE_PRE_KEY
	 * alone, so it still finds keys written under an earlier VERSION.
	 */
	private static final String VERSION = "hk.v1.0.1_";
	public static final String CACHE_PRE_KEY = "activity_buygive_goodslink_";


	private static final String CACHE_KEY = VERSION+CACHE_PRE_KEY+"cache_%s";
	/**
	 * The four placeholders are filled in getSubKeys with the active id, activity type, goods id
	 * and goods type.
	 */
	private static final String CACHE_SUB_KEY = VERSION+CACHE_PRE_KEY+"sub_cache_%s_%s_%s_%s";
	/**
	 * Key of the Redis set holding one activity's reward rows. getGiveGoodsList and delFromCache
	 * both build it from the same id and type strings, so both address the same set.
	 */
	private static final String CACHE_LIST_KEY  = VERSION+CACHE_PRE_KEY+"list_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public ActiveGiveGoodsLinkServiceImpl() {
		super( CACHE_KEY, ActiveGiveGoodsLinkServiceImpl.CACHE_TIME,ActivityRewardGoodsLinkEntity.class);
	}

	@Override
	protected IDao<ActivityRewardGoodsLinkEntity> getDao() {
		return _dao;
	}

	@Override
	// 获取缓存子键值
	protected String[] getSubKeys(ActivityRewardGoodsLinkEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getActiveId(),entity.getActivityType(),entity.getGiveGoodsId(),entity.getGiveGoodsType());
		return new String[] { key };
	}

	// 缓存key前缀
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@SuppressWarnings("deprecation")
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public void delAllCache() {
		try {
			IRedis redis = getCacheClient();
			// The glob matches any key containing the prefix, whatever precedes it. An exception
			// is logged and not thrown, so a failure partway leaves the remaining keys in place.
			Set<String> kyes = redis.keys("*"+CACHE_PRE_KEY+"*");
			for (String key :kyes){
				redis.del(key);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void delFromCache(ActivityRewardGoodsLinkEntity entity) {
		try {
			// A Redis failure here is logged, and the base-class eviction below still runs.
			String key = CacheUtils.genCacheKey(CACHE_LIST_KEY,entity.getActiveId()+"",entity.getActivityType()+"");
			IRedis redis = getCacheClient();
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		super.delFromCache(entity);
	}

	/**
	 * 获取活动赠送的商品集合
	 */
	@SuppressWarnings("deprecation")
	@Override
	public List<ActivityRewardGoodsLinkEntity> getGiveGoodsList(Long activityId, Integer activietyType) {
		// A missing id or type yields an empty list, not null.
		if(activityId==null||activietyType==null) {
			return Lists.newArrayList();
		}
		List<ActivityRewardGoodsLinkEntity> goodsList = Lists.newArrayList();

		IRedis redis = this.getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_LIST_KEY,activityId+"",activietyType+"");
		Set<ActivityRewardGoodsLinkEntity> set = redis.smembersObject(key);
		// An empty set is treated the same as a missing key.
		if (set!=null&&!set.isEmpty()){
			goodsList = Lists.newArrayList(set);
		}
		//缓存中没有时从数据库加载并写入缓存
		if(goodsList.isEmpty()) {
			ActivityRewardGoodsLinkEntity param = new ActivityRewardGoodsLinkEntity();
			param.setActivityType(activietyType);param.setActiveId(activityId);
			// Query by example: the rows whose activity id and type equal the values set on param.
			List<ActivityRewardGoodsLinkEntity> lists = this._dao.find(param, null, null);
			if(lists!=null&&lists.size()>0) {

				for (ActivityRewardGoodsLinkEntity entity: lists){
					goodsList.add(entity);
					redis.saddObject(key,entity );
				}
			}
			// The expiry is reset after every reload, even when no rows were added.
			redis.expire(key,CACHE_TIME);
		}
		return goodsList;
	}

}
