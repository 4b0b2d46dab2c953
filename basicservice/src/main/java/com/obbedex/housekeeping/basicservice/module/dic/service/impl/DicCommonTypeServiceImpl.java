/*
 * Serves common-type dictionary entries, using the read-through cache inherited from
 * DicBaseServiceImpl with the injected common-type DAO as its source. Name and entry lookups both
 * call getTrees for the dtype and scan the list in order. Adding an entry saves it and then
 * reloads that dtype's whole list into the cache, so later reads see the new entry.
 */
package com.obbedex.housekeeping.basicservice.module.dic.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IDicBaseDao;
import com.obbedex.housekeeping.basicservice.module.dic.dao.IDicCommonTypeDao;
import com.obbedex.housekeeping.basicservice.module.dic.entity.DicCommonTypeEntity;
import com.obbedex.housekeeping.basicservice.module.dic.service.IDicCommonTypeService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicCommonTypeServiceImpl extends DicBaseServiceImpl<DicCommonTypeEntity> implements IDicCommonTypeService {

	protected static final Logger LOGGER = LoggerFactory.getLogger(DicCommonTypeServiceImpl.class);
	@Inject
	IDicCommonTypeDao dicCpCategoryDao;
	
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
	
	/**
	 * Redis cache group name that getCacheClient passes to CacheUtils to resolve a client.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Override
	protected IDicBaseDao<DicCommonTypeEntity> getDao() {
		return dicCpCategoryDao;
	}

	/**
	 * 获取dictree 的某个值的说明
	 */
	@Override
	public String getTreesName(String dtype,String value){
		// A null list yields null. The first entry whose value equals the argument wins, and a
		// null argument never matches because equals is called on the entry's value.
		List<DicCommonTypeEntity> list = getTrees(dtype);
		if (list!=null){
			for(DicCommonTypeEntity dt:list){
				if (dt.getValue().equals(value)){
					return dt.getName();
				}
			}
		}
		return null;
	}
	
	@Override
	public DicCommonTypeEntity getTreesByValue(String dtype,String value){
		// Same scan as getTreesByName but returns the matching entity itself; null when the dtype
		// has no entry with that value.
		List<DicCommonTypeEntity> list = getTrees(dtype);
		if (list!=null){
			for(DicCommonTypeEntity dt:list){
				if (dt.getValue().equals(value)){
					return dt;
				}
			}
		}
		return null;
	}

	@Override
	public DicCommonTypeEntity addDic(DicCommonTypeEntity dicTree) {
		// The saved entity is returned so that its dtype can drive the cache refresh below.
		DicCommonTypeEntity entity = dicCpCategoryDao.save(dicTree);
		delFromCache(entity);
		return entity;
		
	}
	
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

	@Override
	public void delFromCache(DicCommonTypeEntity entity) {
		// Does not remove anything: it reads the dtype's full list straight from the DAO,
		// bypassing the cache, and overwrites the cached list for that dtype.
		List<DicCommonTypeEntity> list = this.dicCpCategoryDao.getTrees(entity.getDtype());
		setToCache(list,entity.getDtype());
	}

}
