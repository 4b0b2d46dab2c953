/*
 * Serves organization products from a DAO with a Redis cache in front. Single products and name
 * lookups go through the base entity data service, using a key per id and a subkey per org, org
 * type and name. Each organization's full product list is cached separately as a Redis set that
 * getOrgProductFromCache fills on a miss. addOrgProduct, update and delFromCache delete that set
 * so that the next read reloads it from the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgProductDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgProductServiceImpl extends BaseEntityDataService<OrgProductEntity> implements IOrgProductService{
	
	protected static final Logger logger = LoggerFactory.getLogger(OrgProductServiceImpl.class);
	@Inject
	private IOrgProductDao _orgProductDao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	private static final String VERSION="hk.v1.0.3_";
	/**
	 * Every key in this service starts with this prefix, so changing VERSION moves all of them to
	 * new names at once.
	 */
	private static final String CACHE_PRE_KEY=VERSION+"org_product_cache";
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	private static final String PRODUCT_NAME_KEY = CACHE_PRE_KEY + "_org_%s_%s_name_%s";
	private static final String ORG_PRODUCT_CACHE_KEY=CACHE_PRE_KEY + "_product_%s_%s_cache";//orgId orgType
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	/**
	 * The per-organization set lives six hours, while the entity entries use the one-day
	 * CACHE_TIME.
	 */
	private static final int CACHE_ORG_PRODUCT_TIME =  TimeUtils.SECONDS_HOUR*6;
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgProductServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, OrgProductEntity.class);
	}
	@Override
	protected String[] getSubKeys(OrgProductEntity entity) {
		// Values are joined with "" so that a null orgId or orgType becomes the text "null". The
		// argument order must match the key built in getOrgProduct(orgId, orgType, name), or
		// lookups by name will miss.
		return new String[]{CacheUtils.genCacheKey(PRODUCT_NAME_KEY, entity.getOrgId()+"",entity.getOrgType()+"",entity.getName())};
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	protected IRedis getCacheClient() {
		// All three product services use the same cache group, and their different key prefixes
		// keep their entries apart.
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	@Override
	protected IDao<OrgProductEntity> getDao() {
		return _orgProductDao;
	}
	@Override
	public List<OrgProductEntity> getOrgProduct(Long orgId, Integer orgType, Integer pageNum, Integer pageSize) {
		OrgProductEntity param = new OrgProductEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// pageNum is a zero-based page index: pageNum 2 with pageSize 10 gives from 20 and limit
		// 10. If pageNum is null but pageSize is set, the limit is still passed with no offset.
		Integer from = null;
		Integer limit = pageSize;
		if(pageNum!=null&&pageSize!=null){
			from = pageNum * pageSize;
		}
		List<OrgProductEntity> lists = _orgProductDao.find(param, from, limit);
		return lists;
	}
	@Override
	public List<OrgProductEntity> getOrgProductFromCache(Long orgId,Integer orgType) {
		List<OrgProductEntity> productList = Lists.newArrayList();
		IRedis redis = this.getCacheClient();
		String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, orgId+"",orgType+"");
		// A missing key and an empty set both count as a miss, so an organization with no products
		// goes back to the DAO on every call.
		Set<OrgProductEntity> productSets = redis.smembersObject(key);
		if(productSets!=null&&!productSets.isEmpty()){
			productList = Lists.newArrayList(productSets);
		}
		// cache miss: load all products of the org and refill the set
		if(productList.isEmpty()){
			OrgProductEntity param = new OrgProductEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			// Null offset and limit load every product of the organization in one query.
			List<OrgProductEntity> alllist = _orgProductDao.find(param, null, null);
			if(alllist!=null && alllist.size()>0){
				for(OrgProductEntity entity:alllist){
					productList.add(entity);
					// Each entity is added to the set as it is read, so the returned list keeps
					// the DAO's order rather than the set's order.
					redis.saddObject(key, entity);
				}
			}
			// The expiry is set after the set is filled because saddObject may create the key, and
			// the set must not outlive the six-hour window.
			redis.expire(key, CACHE_ORG_PRODUCT_TIME);
		}
		return productList;
	}
	/**
	 * Uses the same key pattern as getOrgProductFromCache. Failures are logged and swallowed so
	 * that the add, update or delete that called it still returns normally.
	 */
	private void cleanProductCache(OrgProductEntity entity) {
		try {
			Long orgId = entity.getOrgId();
			// Without an orgId the key would contain "null", so there is no set to clear.
			if(orgId==null){
				return;
			}
			IRedis redis = this.getCacheClient();
			String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, orgId+"",entity.getOrgType()+"");
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
	}
	@Override
	public OrgProductEntity getOrgProduct(Long productId) {
		OrgProductEntity entity = this.get(productId);
		return entity;
	}
	
	@Override
	public OrgProductEntity getOrgProduct(Long orgId, Integer orgType, String name) {
		OrgProductEntity entity = new OrgProductEntity();
		entity.setOrgId(orgId);
		entity.setOrgType(orgType);
		entity.setName(name);
		String subkey = CacheUtils.genCacheKey(PRODUCT_NAME_KEY, orgId+"",orgType+"",name);
		// The subkey must equal the one getSubKeys builds, so that the base class can resolve the
		// name to a cached entity.
		return this.getByIndex(entity, subkey);
	}
	@Override
	public OrgProductEntity addOrgProduct(OrgProductEntity entity) {
		OrgProductEntity newEntity = this.add(entity);
		// Clears the set using the returned entity's organization, so the next list read includes
		// the new product.
		cleanProductCache(newEntity);
		return newEntity;
	}
	@Override
	public void delFromCache(OrgProductEntity entity) {
		// The base class clears the entity-level entries first, then the organization's list set
		// is dropped.
		super.delFromCache(entity);
		cleanProductCache(entity);
	}
	@Override
	public boolean update(OrgProductEntity entity) {
		// The list set is cleared only when the entity carries an orgId; an update without one
		// leaves that set unchanged.
		boolean flag = super.update(entity);
		Long orgId = entity.getOrgId();
		if(orgId==null){
			return flag;
		}
		cleanProductCache(entity);
		return flag;
	}
	@Override
	public List<OrgProductEntity> searchProductByName(Long orgId, Integer orgType, String name) {
		
		// Name search goes straight to the DAO and never reads or fills any cache.
		return _orgProductDao.searchProductByName(orgId, orgType, name);
	}

}
