/*
 * Lists an organization's hot goods, cached in Redis as a set of entities keyed by org id and org
 * type with a ten-day expiry. getHotGoods returns the set sorted by sort descending, and on a miss
 * or empty set it loads from the database ordered by sort desc and refills the set. delFromCache
 * evicts the entity through the base class and then removes the organization's set, so the next
 * getHotGoods reloads it.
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
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IOrgHotGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHotGoodsLinkServiceImpl extends BaseEntityDataService<OrgHotGoodsLinkEntity>
		implements IOrgHotGoodsLinkService {
	protected static final Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkServiceImpl.class);
	@Inject
	private IOrgHotGoodsLinkDao _dao;
	// 缓存客户端实例
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Prefixes every key here, so changing it moves all of this class's entries to new keys.
	 */
	private static final String VERSION = "hk.v1.0.5";

	private static final String CACHE_PRE_KEY = VERSION + "org_hot_goods_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	/**
	 * Ten days for the hot-goods set, against one day for single entities.
	 */
	private static final int CACHE_HOT_TIME = TimeUtils.DAY_SECONDS * 10;

	/**
	 * Two placeholders: org id and org type.
	 */
	private static final String CACHE_ORGE_HOT_PRODUCT_KEY = CACHE_PRE_KEY + "_subcache_%s_%s";

	private final String cacheServiceName = "core_cache_group_entity_0";

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Inject
	public OrgHotGoodsLinkServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, OrgHotGoodsLinkEntity.class);
	}

	@Override
	protected IDao<OrgHotGoodsLinkEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(OrgHotGoodsLinkEntity orgHotGoodsLinkEntity) {
		// No extra keys, so base-class eviction touches only the entity's own key.
		return new String[] {};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public void delFromCache(OrgHotGoodsLinkEntity entity) {
		// Outside the try, so a failure here propagates and the set is kept.
		super.delFromCache(entity);
		try {

			// A null org id or type becomes the text "null" in the key, the same text getHotGoods
			// would never build since it rejects nulls.
			String key = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY,
					new Object[] { entity.getOrgId() + "", entity.getOrgType() + "" });
			IRedis redis = getCacheClient();
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public List<OrgHotGoodsLinkEntity> getHotGoods(Long orgId, Integer orgType) {
		// Both ids form the set key and the query, so a missing one yields an empty list.
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}
		List<OrgHotGoodsLinkEntity> goodsList = Lists.newArrayList();
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY, new Object[] { orgId + "", orgType + "" });
		Set<OrgHotGoodsLinkEntity> set = redis.smembersObject(key);
		if (set != null && !set.isEmpty()) {
			// Set members come back unordered, so cache hits are sorted again by sort desc as the
			// database returns them.
			goodsList = Lists.newArrayList(set);
			// nullsFirst then reversed puts null sorts last: sorts 2, null, 5 come out as 5, 2,
			// null.
			goodsList.sort(Comparator.comparing(OrgHotGoodsLinkEntity::getSort, Comparator.nullsFirst(Comparator.<Integer>naturalOrder())).reversed());
		}

		// An empty set counts as a miss, so an organization with no hot goods queries the database
		// on every call.
		if (goodsList.isEmpty()) {
			OrgHotGoodsLinkEntity param = new OrgHotGoodsLinkEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			List<OrgHotGoodsLinkEntity> groupsList = _dao.find2(param, " sort desc ", null, null);
			if (groupsList != null && groupsList.size() > 0) {
				for (OrgHotGoodsLinkEntity entity : groupsList) {
					goodsList.add(entity);
					// Unlike the group list, there is no status filter here, so every load refills
					// the set.
					redis.saddObject(key, entity);
				}
			}
			// When nothing was added the key does not exist and this expiry has no effect.
			redis.expire(key, CACHE_HOT_TIME);
		}

		return goodsList;
	}
}
