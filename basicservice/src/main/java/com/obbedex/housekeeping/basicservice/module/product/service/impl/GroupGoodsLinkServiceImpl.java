/*
 * Serves each group's goods links from a Redis list of JSON entries and falls back to the DAO when
 * that list is empty. Count and page reads check the list length first. On zero, they rebuild the
 * list through the synchronized reset and read the length again, so the first read after expiry or
 * deletion pays for the database query. Single-entity caching is left to the base class under
 * CACHE_KEY for one day. Deleting an entity clears that entry and then rebuilds the whole group
 * list.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGroupGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupGoodsLinkService;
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

public class GroupGoodsLinkServiceImpl
		extends BaseEntityDataService<GroupGoodsLinkEntity>
		implements IGroupGoodsLinkService {
	protected final static Logger logger = LoggerFactory.getLogger(GroupGoodsLinkServiceImpl.class);
	@Inject
	private IGroupGoodsLinkDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.1";
	private static final String CACHE_KEY = VERSION + "org_group_goods_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	/**
	 * Per-group list key: the %s takes the group id, so every method that touches a group's list
	 * builds it the same way through CacheUtils.genCacheKey.
	 */
	private static final String CACHE_ORGE_GROUP_PRODUCT_KEY = VERSION + "org_group_goods_subcache_%s_cache";
	/**
	 * Same Redis resource name as the group-info and hot-goods services use.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public GroupGoodsLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, GroupGoodsLinkEntity.class);
	}
	
	/**
	 * Returns no sub keys; the per-group list is kept up by this class instead.
	 */
	@Override
	protected String[] getSubKeys(GroupGoodsLinkEntity groupEntity) {
		return new String[0];
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	@Override
	protected IDao<GroupGoodsLinkEntity> getDao() {
		return _dao;
	}
	
	/**
	 * Skips entities without a group id, because the long overload below cannot take null.
	 */
	private void cleanGroupCache(GroupGoodsLinkEntity entity) {
		Long groupId = entity.getGroupId();
		if (groupId == null) {
			return;
		}
		cleanGroupCache(entity.getGroupId());
	}
	
	private void cleanGroupCache(long groupId) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_ORGE_GROUP_PRODUCT_KEY, groupId + "");
			redis.del(key);
		} catch (Exception e) {
			// Failures are logged and swallowed, so a cache error does not reach the caller.
			logger.error(e.getMessage(), e);
		}
	}
	
	static class GroupGoodsComparator implements Comparator {
		
		@Override
		public int compare(Object object1, Object object2) {
			GroupGoodsLinkEntity p1 = (GroupGoodsLinkEntity) object1;
			GroupGoodsLinkEntity p2 = (GroupGoodsLinkEntity) object2;
			// Orders ascending by sort: for sorts 5 and 2 it returns 3, placing the second entity
			// first.
			return p1.getSort() - p2.getSort();
		}
	}
	
	/**
	 * Deletes the list first so the pushes below do not add to stale entries; synchronized so two
	 * callers on this instance cannot interleave delete and push and double the list.
	 */
	private synchronized void ResetGroupGoodsCache(long groupId) {
		cleanGroupCache(groupId);
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_ORGE_GROUP_PRODUCT_KEY, groupId + "");
			GroupGoodsLinkEntity param = new GroupGoodsLinkEntity();
			param.setGroupId(groupId);
			List<GroupGoodsLinkEntity> alllist = _dao.find2(param, "sort desc", null, null);
			// The query's sort desc order is replaced by an ascending sort. Because lpush adds at
			// the head, the stored list ends in descending order: sorts 1, 2, 3 are pushed in turn
			// and read back as 3, 2, 1.
			Collections.sort(alllist, new GroupGoodsComparator());
			if (alllist != null && alllist.size() > 0) {
				for (GroupGoodsLinkEntity entity : alllist) {
					redis.lpush((key), JSONUtil.obj2Json(entity));
				}
			}
			// Lives ten times CACHE_TIME; if the group has no goods nothing is pushed, no key
			// exists, and the next read rebuilds again.
			redis.expire(key, CACHE_TIME * 10);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public long getGroupGoodsCount(long groupId) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_ORGE_GROUP_PRODUCT_KEY, groupId + "");
			long listSize = redis.llen(key);
			// An empty or missing list triggers a rebuild, so a group with no goods queries the
			// DAO on every call.
			if (listSize < 1) {
				ResetGroupGoodsCache(groupId);
			}
			listSize = redis.llen(key);
			return listSize;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Reached only when a Redis call in this method throws.
		return 0;
	}
	
	@Override
	public List<GroupGoodsLinkEntity> getGroupGoodsFromCache(long groupId, Integer pageNo, Integer pageSize) {
		// Without both paging values the first ten entries are returned; pageNo is zero-based, so
		// page 2 of size 10 starts at index 20.
		int from = 0;
		int size = 10;
		if (pageNo != null && pageSize != null) {
			from = pageNo * pageSize;
			size = pageSize;
		}
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_ORGE_GROUP_PRODUCT_KEY, groupId + "");
		long listSize = redis.llen(key);
		if (listSize < 1) {
			ResetGroupGoodsCache(groupId);
		}
		listSize = redis.llen(key);
		if (listSize < 1) {
			return Lists.newArrayList();
		} else if (from >= listSize && listSize > 0) {
			return Lists.newArrayList();
		}
		// Inclusive end clamped to the last index: with 25 entries, page 2 of size 10 reads
		// indexes 20 to 24, five entries.
		long end = Math.min(from + size - 1, listSize - 1);
		List<GroupGoodsLinkEntity> groupGoodsList = Lists.newArrayList();
		List<String> groupGoodsStringList = redis.lrange(key, from, end);
		for (String dataJson : groupGoodsStringList) {
			try {
				GroupGoodsLinkEntity goodsEntity = JSONUtil.json2Obj(dataJson, GroupGoodsLinkEntity.class);
				groupGoodsList.add(goodsEntity);
			} catch (Exception e) {
				// An entry that fails to parse is logged and dropped, so a page can hold fewer
				// than size entries.
				logger.error(e.getMessage(), e);
			}
		}
		return groupGoodsList;
	}
	
	@Override
	public void delFromCache(GroupGoodsLinkEntity groupGoodsEntity) {
		super.delFromCache(groupGoodsEntity);
		try {
			// Rebuilds rather than only deleting, so the next read finds the list filled; a null
			// group id fails on unboxing and is logged below.
			ResetGroupGoodsCache(groupGoodsEntity.getGroupId());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
}
