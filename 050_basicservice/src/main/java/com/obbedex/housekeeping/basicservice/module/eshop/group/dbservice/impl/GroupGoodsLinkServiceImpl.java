/*
 * Caches the goods linked to each group in Redis as one list of JSON entries per group, alongside
 * the per-entity caching done by the base class. The count and page readers check the list length
 * first. When it is empty they call the synchronized rebuild, which deletes the key, reloads the
 * group's links from the DAO and pushes them back. Evicting an entity also rebuilds its group's
 * list, so readers see the change on their next call. Cache errors are logged and swallowed.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类型名: GroupGoodsLinkServiceImpl
 * 类型描述: 分组商品关联服务
 */
public class GroupGoodsLinkServiceImpl extends BaseEntityDataService<GroupGoodsLinkEntity> implements IGroupGoodsLinkService {
	/**
	 * 日志标志位
	 */
	protected static final Logger logger = LoggerFactory.getLogger(GroupGoodsLinkServiceImpl.class);

	/**
	 * 分组商品关联Dao
	 */
	@Inject
	private IGroupGoodsLinkDao _dao;

	/**
	 * 外部缓存实例
	 */
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * 版本号
	 */
	private static final String VERSION = "hk.v1.0.4";
	/**
	 * 高频访问数据 缓存时间和key
	 */
	private static final String CACHE_KEY = VERSION + "org_group_goods_cache_%s";
	/**
	 * Entity cache lifetime handed to the base class; the group list is given ten times this
	 * value.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS; // 1day

	/**
	 * 分组商品关联数据缓存子键,以分组、商品和商品类型为一组
	 */
	private static final String CACHE_GIFT_GOODS_SUBKEY = VERSION + "org_group_goods_link_subcache_%s_%s_%s_cache";

	/**
	 * 分组商品列表数据缓存,以分组为一组缓存
	 */
	private static final String CACHE_GROUP_PRODUCT_KEY = VERSION + "org_group_goods_subcache_%s_cache";

	// 内部缓存服务名称
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public GroupGoodsLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, GroupGoodsLinkEntity.class);
	}

	@Override
	protected String[] getSubKeys(GroupGoodsLinkEntity dataItem) {
		// Builds one sub key per link from group, goods and goods type, so two links that differ
		// only in goods type get separate keys.
		return new String[]{CacheUtils.genCacheKey(CACHE_GIFT_GOODS_SUBKEY, new Object[]{dataItem.getGroupId() + "", dataItem.getGoodsId() + "", dataItem.getGoodsType() + ""})};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	protected IDao<GroupGoodsLinkEntity> getDao() {
		return _dao;
	}

	/**
	 * 声明删除分组缓存处理函数
	 *
	 * @param groupId 分组ID
	 */
	private void cleanGroupCache(long groupId) {
		try {
			IRedis cache = getCacheClient();
			String shopCacheKey = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[]{groupId + ""});
			cache.del(shopCacheKey);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Orders links by ascending sort value.
	 */
	static class GroupGoodsComparator implements Comparator {
		public int compare(Object object1, Object object2)// 实现接口中的方法
		{
			GroupGoodsLinkEntity p1 = (GroupGoodsLinkEntity) object1; // 强制转换
			GroupGoodsLinkEntity p2 = (GroupGoodsLinkEntity) object2;
			return p1.getSort() - p2.getSort();
		}
	}

	/**
	 * 逻辑重置分组缓存
	 *
	 * @param groupId 分组ID
	 */
	private synchronized void ResetGroupGoodsCache(long groupId) {
		// Synchronized on this service instance, so two callers in one process that both find the
		// list empty do not rebuild it at the same time.
		logger.info("ResetGroupGoodsCache");
		// Clearing first is required because lpush appends to whatever list already exists, so
		// rebuilding over a stale key would duplicate entries.
		cleanGroupCache(groupId);
		try {
			IRedis cache = getCacheClient();
			String shopCacheKey = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[]{groupId + ""});
			GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
			param.setGroupId(groupId);
			List<GroupGoodsLinkEntity> alllist = _dao.find2(param, "sort desc", null, null);
			// After this ascending sort, each lpush places the next entry at the head, so the
			// stored list runs from highest to lowest sort: sorts 1, 2, 3 end up as [3, 2, 1].
			Collections.sort(alllist, new GroupGoodsComparator());
			if (alllist != null && alllist.size() > 0) {
				for (GroupGoodsLinkEntity entity : alllist) {
					cache.lpush(shopCacheKey, JSONUtil.obj2Json(entity));
				}
			}
			// The expiry is set even when nothing was pushed; on an absent key it has no effect,
			// so the next read triggers another reload.
			cache.expire(shopCacheKey, CACHE_TIME * 10);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public long getGroupGoodsCount(long groupId) {
		try {
			IRedis cache = getCacheClient();
			String shopCacheKey = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[]{groupId + ""});
			// 读取新的缓存列表
			long listSize = cache.llen(shopCacheKey);
			if (listSize < 1) { // 强制更新缓存数据
				ResetGroupGoodsCache(groupId);
			}
			// The length is read again after a possible rebuild; an exception anywhere in this
			// method yields 0.
			listSize = cache.llen(shopCacheKey);
			return listSize;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return 0;
	}

	@Override
	public List<GroupGoodsLinkEntity> getGroupGoodsFromCache(long groupId, Integer pageNo, Integer pageSize) {
		int from = 0;
		int size = 10;
		if (pageNo != null && pageSize != null) {
			// pageNo is zero-based: pageNo 2 with pageSize 10 gives from 20, and the range below
			// reads indexes 20 to 29, clipped to the list end. If either argument is null, the
			// first 10 entries are read.
			from = pageNo * pageSize;
			size = pageSize;
		}
		IRedis cache = getCacheClient();
		String shopCacheKey = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[]{groupId + ""});
		// 读取新的缓存列表
		long listSize = cache.llen(shopCacheKey);
		if (listSize < 1) { // 强制更新缓存数据
			ResetGroupGoodsCache(groupId);
		}
		listSize = cache.llen(shopCacheKey);
		if (listSize < 1) {
			return Lists.newArrayList();
		}
		// A page that starts past the end returns empty instead of asking Redis for an
		// out-of-range slice.
		if (from >= listSize && listSize > 0)
			return Lists.newArrayList();
		long end = Math.min(from + size - 1 + 0, listSize - 1);
		List<GroupGoodsLinkEntity> groupGoodsList = Lists.newArrayList();
		List<String> groupGoodsStringList = cache.lrange(shopCacheKey, from, end);
		GroupGoodsLinkEntity goodsEntity;
		for (String dataJson : groupGoodsStringList) {
			// An entry that fails to parse is logged and skipped, so a page may hold fewer than
			// size items.
			try {
				goodsEntity = (GroupGoodsLinkEntity) JSONUtil.json2Obj(dataJson, GroupGoodsLinkEntity.class);
				groupGoodsList.add(goodsEntity);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return groupGoodsList;
	}

	@Override
	public void delFromCache(GroupGoodsLinkEntity groupGoodsEntity) {
		// The two steps are guarded separately, so a failure in the base eviction still lets the
		// group list be rebuilt.
		try {
			super.delFromCache(groupGoodsEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		try {
			ResetGroupGoodsCache(groupGoodsEntity.getGroupId());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
