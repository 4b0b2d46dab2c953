/*
 * Caches the goods linked to a group as a Redis list of JSON strings, on top of the per-entity
 * caching inherited from BaseEntityDataService. Readers check the list length and, when it is
 * empty, rebuild the list from the database through ResetGroupGoodsCache before reading again.
 * getGroupGoodsCount returns that length, and getGroupGoodsFromCache returns one page by index
 * range. delFromCache evicts the entity through the base class and then rebuilds the whole group
 * list.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupGoodsLinkServiceImpl extends BaseEntityDataService<GroupGoodsLinkEntity> implements IGroupGoodsLinkService {
	protected static final Logger logger = LoggerFactory.getLogger(GroupGoodsLinkServiceImpl.class);
	@Inject
	private IGroupGoodsLinkDao _dao;
	// 缓存客户端实例
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Every key below starts with VERSION, so changing it moves all of this class's cache entries
	 * to new keys and leaves the old ones to expire.
	 */
	private static final String VERSION = "hk.v1.0.6";

	public static final String CACHE_PRE_KEY = "org_group_goods_link";

	private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	/**
	 * Three placeholders, filled by getSubKeys with group id, goods id and goods type.
	 */
	private static final String CACHE_GOODS_SUBKEY = VERSION + CACHE_PRE_KEY + "_subcache_%s_%s_%s_cache";

	/**
	 * One list per group id, shared by the rebuild, the count and the page read.
	 */
	private static final String CACHE_GROUP_PRODUCT_KEY = VERSION + CACHE_PRE_KEY + "_group_%s_cache";

	/**
	 * Name of the Redis resource that getCacheClient looks up through cacheService.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Inject
	public GroupGoodsLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, GroupGoodsLinkEntity.class);
	}

	@Override
	protected String[] getSubKeys(GroupGoodsLinkEntity entity) {
		// Hands the base class one extra key per entity, built from its group id, goods id and
		// goods type.
		return new String[] { CacheUtils.genCacheKey(CACHE_GOODS_SUBKEY,
				new Object[] { entity.getGroupId() + "", entity.getGoodsId() + "", entity.getGoodsType() + "" }) };
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	protected IDao<GroupGoodsLinkEntity> getDao() {
		return _dao;
	}

	/**
	 * Errors are logged and swallowed, so a failed delete lets the rebuild go on.
	 */
	private void cleanGroupCache(long groupId) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[] { groupId + "" });
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Orders ascending by sort.
	 */
	static class GroupGoodsComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			GroupGoodsLinkEntity entity1 = (GroupGoodsLinkEntity) first;
			GroupGoodsLinkEntity entity2 = (GroupGoodsLinkEntity) second;
			return entity1.getSort() - entity2.getSort();
		}
	}
	// 讲商品放到缓存中
	private synchronized void ResetGroupGoodsCache(long groupId) {
		logger.info("ResetGroupGoodsCache");
		cleanGroupCache(groupId);
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[] { groupId + "" });
			GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
			param.setGroupId(groupId);
			List<GroupGoodsLinkEntity> alllist = _dao.find2(param, " sort desc ", null, null);
			Collections.sort(alllist, new GroupGoodsComparator());
			if (alllist != null && alllist.size() > 0) {
				for (GroupGoodsLinkEntity entity : alllist) {
					// The list is sorted ascending and lpush adds at the head, so sorts 1, 2, 3
					// end up as [3, 2, 1] and the list reads highest sort first.
					redis.lpush(key, JSONUtil.obj2Json(entity));
				}
			}
			// Ten times CACHE_TIME; for a group with no goods nothing was pushed, the key does not
			// exist, and each later read queries the database again.
			redis.expire(key, CACHE_TIME * 10);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public long getGroupGoodsCount(long groupId) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[] { groupId + "" });
			long listSize = redis.llen(key);
			if (listSize < 1) {
				ResetGroupGoodsCache(groupId);
			}
			// Read again because the rebuild may have filled the list.
			listSize = redis.llen(key);
			return listSize;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any Redis or rebuild error reports the group as having no goods.
			return 0l;
		}
	}

	@Override
	public List<GroupGoodsLinkEntity> getGroupGoodsFromCache(long groupId, Integer pageNo, Integer pageSize) {
		int from = 0;
		// Without both pageNo and pageSize, the first 10 entries are returned.
		int size = 10;
		if (pageNo != null && pageSize != null) {
			// pageNo is zero-based: with 25 entries, pageNo 2 and pageSize 10 give from 20 and end
			// 24 (five entries), and pageNo 3 gives from 30, which returns empty.
			from = (int) (pageNo * pageSize);
			size = pageSize;
		}
		IRedis redis = getCacheClient();
		String key1 = CacheUtils.genCacheKey(CACHE_GROUP_PRODUCT_KEY, new Object[] { groupId + "" });
		long listSize = redis.llen(key1);
		if (listSize < 1) {
			ResetGroupGoodsCache(groupId);
		}
		listSize = redis.llen(key1);
		if (listSize < 1) {
			return Lists.newArrayList();
		}
		// from超过最后页数，则返回
		if (from >= listSize && listSize > 0) {
			return Lists.newArrayList();
		}
		// lrange includes both ends, hence the minus one.
		long end = Math.min(from + size - 1, listSize - 1);
		List<GroupGoodsLinkEntity> groupGoodsList = Lists.newArrayList();
		List<String> groupGoodsStringList = redis.lrange(key1, from, end);
		for (String dataJson : groupGoodsStringList) {
			// An entry that fails to parse is logged and skipped, so a page can be shorter than
			// size.
			try {
				GroupGoodsLinkEntity goodsEntity = (GroupGoodsLinkEntity) JSONUtil.json2Obj(dataJson, GroupGoodsLinkEntity.class);
				groupGoodsList.add(goodsEntity);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return groupGoodsList;
	}

	@Override
	public void delFromCache(GroupGoodsLinkEntity groupGoodsEntity) {
		try {
			// Each step has its own try, so a failed base eviction still rebuilds the group list.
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
