/*
 * Serves an org's hot-goods links, caching each entity through the base class and keeping all
 * links for one org id and org type in a Redis set. getHotGoods reads the set; when it is empty,
 * it loads the links from the DAO, adds each to the set and sets a ten-day expiry. delFromCache
 * evicts the entity and drops that set, so the next read reloads it.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IOrgHotGoodsLinkDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IOrgHotGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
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

/**
 * <p>类型名: OrgHotGoodsLinkServiceImpl
 * <p>类型描述: 园区热卖商品关联服务
 */
public class OrgHotGoodsLinkServiceImpl extends BaseEntityDataService<OrgHotGoodsLinkEntity> implements IOrgHotGoodsLinkService {
    /**
     * 日志标志位
     */
    protected static final Logger logger = LoggerFactory.getLogger(OrgHotGoodsLinkServiceImpl.class);

    /**
     * 园区热卖商品关联Dao
     */
    @Inject
    private IOrgHotGoodsLinkDao _dao;

    /**
     * 外部缓存实例
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    /**
     * 版本号
     */
    private static final String VERSION = "hk.v1.0.5";
    /**
     * 高频访问数据 缓存时间和key
     */
    private static final String CACHE_KEY = VERSION + "org_hot_goods_cache_%s";
    /**
     * Entity cache lifetime passed to the base class.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS; // 1day
    /**
     * Lifetime of the per-org hot-goods set, ten times the entity lifetime.
     */
    private static final int CACHE_HOT_TIME = TimeUtils.DAY_SECONDS * 10; // 10day

    /**
     * 园区数据,数据缓存,以园区和类型为一组缓存
     */
    private static final String CACHE_ORGE_HOT_PRODUCT_KEY = VERSION + "org_hot_goods_subcache_%s_%s";

    // 内部缓存服务名称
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
    protected String[] getSubKeys(OrgHotGoodsLinkEntity dataItem) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void delFromCache(OrgHotGoodsLinkEntity entity) {
        // The base eviction runs before the try, so if it throws, the set is not dropped.
        super.delFromCache(entity);
        try {
            // Built from the entity's org id and org type in the same way getHotGoods builds its
            // key; the two must stay in step or the wrong set is dropped.
            String cacheKey = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY, new Object[]{entity.getOrgId() + "", entity.getOrgType() + ""});
            IRedis cache = getCacheClient();
            cache.del(cacheKey);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public List<OrgHotGoodsLinkEntity> getHotGoods(Long orgId, Integer orgType) {
        // Both org id and org type are needed for the key; if either is null, an empty list is
        // returned and the cache is not touched.
        if(orgId ==null || orgType==null)
            return Lists.newArrayList();
        List<OrgHotGoodsLinkEntity> goodsList = Lists.newArrayList();
        IRedis cache = getCacheClient();
        String shopCacheKey = CacheUtils.genCacheKey(CACHE_ORGE_HOT_PRODUCT_KEY, new Object[]{orgId+"",  orgType+""});
        Set<OrgHotGoodsLinkEntity> set = cache.smembersObject(shopCacheKey);
        if (set != null && !set.isEmpty()) {
            goodsList = Lists.newArrayList(set);
        }
        // An empty set counts as a miss, so an org without hot goods is read from the DAO on each
        // call.
        if (goodsList.isEmpty()) {
            OrgHotGoodsLinkEntity param = new OrgHotGoodsLinkEntity();
            param.setOrgId(orgId);
            param.setOrgType(orgType);

            List<OrgHotGoodsLinkEntity> groupsList = _dao.find2(param, "sort desc", null, null);
            if (groupsList != null && groupsList.size() > 0) {
                for (OrgHotGoodsLinkEntity entity : groupsList) {
                    goodsList.add(entity);
                    cache.saddObject(shopCacheKey, entity);
                }
            }
            // Expiry is applied once after all adds, giving the set a ten-day lifetime from its
            // rebuild.
            cache.expire(shopCacheKey, CACHE_HOT_TIME);
        }
        return goodsList;
    }
}
