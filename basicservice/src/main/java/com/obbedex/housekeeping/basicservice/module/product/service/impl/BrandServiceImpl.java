/*
 * Gives the product brand entity a Redis-backed data service. The constructor hands the base class
 * a key pattern, a lifetime and the entity class. The overrides supply the DAO, the Redis client
 * and an empty set of sub-keys. Adding a brand and looking up a single brand go through the
 * inherited add and get, while list queries go straight to the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IProductBrandDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IBrandService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class BrandServiceImpl extends BaseEntityDataService<BrandEntity> implements IBrandService {

    @Inject
    private IProductBrandDao _brandDao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1_";
    /**
     * CACHE_PRE_KEY already includes VERSION, so the key pattern becomes
     * "hk.v1.0.1_product_brand_cache_%s", and getPreKey returns the prefixed form.
     */
    private static final String CACHE_PRE_KEY = VERSION + "product_brand_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public BrandServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, BrandEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(BrandEntity brandEntity) {
        return new String[0];
    }

    /**
     * 获取缓存
     */
    protected IRedis getCacheClient() {
        // The Redis client is looked up by the fixed group name on every call rather than held in
        // a field.
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * 返回数据
     */
    @Override
    protected IDao<BrandEntity> getDao() {
        return this._brandDao;
    }

    /**
     * 添加品牌
     */
    @Override
    public void addBrand(BrandEntity brandEntity) {
        this.add(brandEntity);
    }

    /**
     * 获取品牌列表
     */
    @Override
    public List<BrandEntity> getBrands(BrandEntity brandEntity) {
        // The passed entity serves as the search template, and the two nulls fill the remaining
        // find arguments; nothing on this path reads or writes the cache.
        List<BrandEntity> brands = this._brandDao.find(brandEntity, null, null);
        return brands;
    }

    @Override
    public BrandEntity getBrand(Long brandid) {
        BrandEntity brand = this.get(brandid);
        return brand;
    }

}
