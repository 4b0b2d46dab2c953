/*
 * Caches org products in Redis at two levels. Single entities go through BaseEntityDataService, by
 * id and by an org/type/name index key. Each org's whole product list is kept as a Redis set.
 * getOrgProductFromCache fills that set from the DAO on a miss. addOrgProduct, update and
 * delFromCache first run the base-class operation and then call cleanProductCache to drop the
 * org's set, so the next list read reloads it. Paged and name searches go straight to the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgProductDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgProductService;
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

public class OrgProductServiceImpl extends BaseEntityDataService<OrgProductEntity> implements IOrgProductService {

	protected static final Logger logger =  LoggerFactory.getLogger(OrgProductServiceImpl.class);
	
	@Inject
	private IOrgProductDao _orgProductDao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.2_";
	private static final String CACHE_KEY = VERSION + "org_product_cache_%s";
	private static final String PRODUCT_NAME_KEY = VERSION +	"org_%s_%s_product_name_%s";
	/**
	 * Per-org list key filled with orgId and orgType; it names a Redis set that gets
	 * CACHE_ORG_PRODUCT_TIME as its TTL after each reload.
	 */
	private static final String ORG_PRODUCT_CACHE_KEY = VERSION + "org_product_%s_%s_cache";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private static final int CACHE_ORG_PRODUCT_TIME = TimeUtils.SECONDS_HOUR*6;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgProductServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, OrgProductEntity.class);
		
	}
	
	@Override
	protected String[] getSubKeys(OrgProductEntity entity) {
		// Index key built from orgId, orgType and name. getOrgProduct(orgId, orgType, name) must
		// format the same three values the same way, or its lookups miss. A null orgId becomes the
		// text "null" through concatenation.
		String subkey1 = CacheUtils.genCacheKey(PRODUCT_NAME_KEY, new Object[]{entity.getOrgId()+"",entity.getOrgType()+"",entity.getName()});
		return new String[]{subkey1};
	}
	
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
	}

	
	@Override
	protected IDao<OrgProductEntity> getDao() {
		return _orgProductDao;
	}

	
	@Override
	public List<OrgProductEntity> getOrgProduct(Long orgId, Integer orgType, Integer pageNum,
			Integer pageSize) {
		OrgProductEntity param = new OrgProductEntity();
		param.setOrgId(orgId);
		param.setOrgType(orgType);
		// Pages start at zero: pageNum 2 with pageSize 10 gives offset 20 and limit 10. Without
		// pageNum the offset stays null, but pageSize is still passed as the limit.
		Integer from = null;
		Integer limit = pageSize;
		if(pageNum != null && pageSize != null){
			from = pageNum*pageSize;
		}
		List<OrgProductEntity> lists = _orgProductDao.find(param, from, limit);
		return lists;
	}

	@Override
	public List<OrgProductEntity> getOrgProductFromCache(Long orgId,Integer orgType) {
		List<OrgProductEntity> productList = Lists.newArrayList();
		
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, new Object[]{orgId+"",orgType+""});
		// Set members come back unordered, so the returned list has no defined order, and equal
		// entities collapse into one member.
		Set<OrgProductEntity> productSets = redis.smembersObject(key);
		if(productSets != null && !productSets.isEmpty()){
			productList = Lists.newArrayList(productSets);
		}
		// On a miss or an empty set, the full unpaged list is loaded and each row is added both to
		// the result and to the Redis set.
		if(productList.isEmpty()){			
			OrgProductEntity param = new OrgProductEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			List<OrgProductEntity> alllist = _orgProductDao.find(param, null, null);
		
			if(alllist!=null && alllist.size()>0){
				for(OrgProductEntity entity : alllist){
					productList.add(entity);
					redis.saddObject(key, entity);
				}
			}
			// The TTL is set even when the DAO returned nothing. Redis keeps no empty set, so an
			// org without products reaches the DAO on every call.
			redis.expire(key, CACHE_ORG_PRODUCT_TIME);
		}
		
		return productList;
	}
	
	
	private void cleanProductCache(OrgProductEntity entity){
		try {
			Long orgId = entity.getOrgId();
			// Without an orgId there is no list key to clear.
			if(orgId == null){
				return;
			}
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(ORG_PRODUCT_CACHE_KEY, new Object[]{orgId+"",entity.getOrgType()+""});
			redis.del(key);
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	@Override
	public OrgProductEntity getOrgProduct(Long productId) {
		OrgProductEntity entity = get(productId);
		return entity;
	}
	
	
	@Override
	public OrgProductEntity getOrgProduct(Long orgId, Integer orgType,
			String name) {
		OrgProductEntity entity = new OrgProductEntity();
		entity.setOrgId(orgId);
		entity.setOrgType(orgType);
		entity.setName(name);
		// Must match the key format in getSubKeys for index lookups to hit; the probe entity
		// carries the same three fields into getByIndex.
		String subkey = CacheUtils.genCacheKey(PRODUCT_NAME_KEY, new Object[]{orgId+"",orgType+"",name});
		return getByIndex(entity, subkey);
	
	}

	@Override
	public OrgProductEntity addOrgProduct(OrgProductEntity entity) {
		OrgProductEntity newEntity = add(entity);
		// Clears the list using the entity returned by add, so orgId and orgType come from the
		// stored result.
		cleanProductCache(newEntity);
		return newEntity;
	}

	@Override
	public void delFromCache(OrgProductEntity entity) {
		// Base-class cache removal runs first, then the org's list set is dropped, so both the
		// entity view and the list view are invalidated.
		super.delFromCache(entity);
		cleanProductCache(entity);
	}
	@Override
	public boolean update(OrgProductEntity entity) {

		// The list cache is cleared after the update whatever flag it returns, as long as orgId is
		// set.
		boolean flag =  super.update(entity);
		
		Long orgId = entity.getOrgId();
		if(orgId == null){
			return flag;
		}
		cleanProductCache(entity);
		return flag;
	}

	@Override
	public List<OrgProductEntity> searchProductByName(Long orgId,
			Integer orgType, String name) {
		// Uncached. The name goes to the DAO unchanged, with no wildcards added here.
		return _orgProductDao.searchProductByName(orgId, orgType, name);
	}

}
