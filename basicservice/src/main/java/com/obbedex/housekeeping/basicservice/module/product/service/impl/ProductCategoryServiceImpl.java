/*
 * Serves product categories through the base entity data service with a key per id and one name
 * subkey. The subkey is built from goods type, org id, org type and name. getCategory builds the
 * same subkey so the base class can find a category by those four values. The cache client comes
 * from the shared entity cache group.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IProductCategoryDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IProductCategoryService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang.StringUtils;

public class ProductCategoryServiceImpl extends BaseEntityDataService<ProductCategoryEntity> implements IProductCategoryService {
	@Inject
	private IProductCategoryDao _dao;
	/**
	 * The version forms the start of every key, so changing it leaves old entries unread.
	 */
	private static final String VERSION="hk.v1.0.1_";
	private static final String CACHE_PRE_KEY=VERSION+"product_category_cache";
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	private static final String PRODUCT_CATEGORY_NAME_CACHE_KEY = CACHE_PRE_KEY + "_category_%s_%s_%s_%s_cache";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private final String cacheServiceName = "core_cache_group_entity_0";
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	@Inject
	public ProductCategoryServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, ProductCategoryEntity.class);
	}
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	@Override
	protected IDao<ProductCategoryEntity> getDao() {
		return this._dao;
	}
	@Override
	protected String[] getSubKeys(ProductCategoryEntity entity) {
		// The field order here (goodsType, orgId, orgType, name) must match the key built in
		// getCategory, or lookups will miss.
		return new String[]{CacheUtils.genCacheKey(PRODUCT_CATEGORY_NAME_CACHE_KEY, entity.getGoodsType()+"",entity.getOrgId()+"",entity.getOrgType()+"",entity.getName())};
	}
	
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	@Override
	public ProductCategoryEntity getCategory(Integer goodsType, Integer orgType, Long orgId, String name) {
		// goodsType is not checked. A null goodsType becomes "null" in the key, which matches
		// entities stored with a null goods type.
		if(orgType==null||orgId==null||StringUtils.isEmpty(name)){
			return null;
		}
		ProductCategoryEntity param = new ProductCategoryEntity();
		param.setName(name);
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		param.setGoodsType(goodsType);
		// The key is built from the param fields just set, so it is the same key getSubKeys would
		// produce for a stored category with these values.
		String key=CacheUtils.genCacheKey(PRODUCT_CATEGORY_NAME_CACHE_KEY, param.getGoodsType()+"",param.getOrgId()+"",param.getOrgType()+"",param.getName());
		return getByIndex(param, key);
	}

}
