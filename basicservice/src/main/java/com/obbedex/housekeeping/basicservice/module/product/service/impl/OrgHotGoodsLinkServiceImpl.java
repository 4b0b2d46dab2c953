/*
 * Returns an organisation's hot goods links, caching them per organisation id and type as a Redis
 * set that lives ten days. The database is queried whenever the set is missing or empty.
 * Single-entity caching stays with the base class for one day. Deleting an entity drops both that
 * entry and the organisation's set, so the next read reloads it.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgHotGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgHotGoodsLinkService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHotGoodsLinkServiceImpl
		extends BaseEntityDataService<OrgHotGoodsLinkEntity>
		implements IOrgHotGoodsLinkService {
	protected final static Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkServiceImpl.class);
	@Inject
	private IOrgHotGoodsLinkDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.2";
	private static final String CACHE_KEY = VERSION + "org_hot_goods_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	/**
	 * Ten times DAY_SECONDS, the lifetime of each organisation's hot set.
	 */
	private static final int CACHE_HOT_TIME = TimeUtils.DAY_SECONDS * 10;
	/**
	 * The two %s take orgId then orgType; delFromCache and getHotGoods build the key in that
	 * order.
	 */
	private static final String CACHE_ORGE_HOT_PRODUCT_KEY = VERSION + "org_hot_goods_subcache_%s_%s";
	private final String cacheServiceName = "core_cache_group_entity_0";
	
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
		return new String[0];
	}
	
	/**
	 * Resolves the client by the shared resource name on each call.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	@Override
	public void delFromCache(OrgHotGoodsLinkEntity entity) {
		super.delFromCache(entity);
		try {
			// Built in the same order as in getHotGoods, so the delete hits the set that method
			// fills.
			String key = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY, entity.getOrgId() + "",
					entity.getOrgType() + "");
			IRedis redis = getCacheClient();
			redis.del(key);
		} catch (Exception e) {
			// Cache failures are logged, so the delete still returns normally after the base
			// removal.
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public List<OrgHotGoodsLinkEntity> getHotGoods(Long orgId, Integer orgType) {
		// Null arguments return an empty list without touching Redis.
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}
		List<OrgHotGoodsLinkEntity> goodsList = Lists.newArrayList();
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY, orgId + "", orgType + "");
		Set<OrgHotGoodsLinkEntity> set = redis.smembersObject(key);
		if (set != null && !set.isEmpty()) {
			// Set order need not follow the sort desc order of the query, so cached and fresh
			// results can differ in order.
			goodsList = Lists.newArrayList(set);
		}
		// On a miss the DAO rows are returned, and each is also added to the set. A query with no
		// rows leaves no set, so the next call queries again.
		if (goodsList == null || goodsList.isEmpty()) {
			OrgHotGoodsLinkEntity param = new OrgHotGoodsLinkEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			List<OrgHotGoodsLinkEntity> groupsList = _dao.find2(param, "sort desc", null, null);
			if (groupsList != null && groupsList.size() > 0) {// 放入缓存
				for (OrgHotGoodsLinkEntity entity : groupsList) {
					goodsList.add(entity);
					redis.saddObject(key, entity);// 放入缓存
				}
			}
			// 设置缓存过期时间
			redis.expire(key, CACHE_HOT_TIME);
		}
		return goodsList;
	}
}
