/*
 * Looks up the single configuration row for a corp and keeps results in a Guava loading cache
 * whose entries expire one day after they are written. getCorpConfig asks the cache, and on a miss
 * the cache's loader calls getCorpConfigFromDb through the injected mapper.
 */
package com.obbedex.housekeeping.webbase.module.org.corp.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.corp.mapper.ICorpConfigMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @ClassName: CorpConfigLogicImpl
 * @Description: 集团配置接口实现类
 */
public class CorpConfigLogicImpl extends 
	MapperDao<CorpConfigEntity> 
	implements ICorpConfigLogic{

	@Inject
    private ICorpConfigMapper _dao;
	
	@Inject
	public CorpConfigLogicImpl(ICorpConfigMapper dao) {
		super(dao, CorpConfigEntity.class);
	}

	LoadingCache<Long, CorpConfigEntity> _corpConfigLoadCache = CacheBuilder
            .newBuilder().expireAfterWrite(1, TimeUnit.DAYS)
            .build(new CorpConfigCacheLoader(this));
	
	private CorpConfigEntity getCorpConfigFromDb(Long corpId){
		CorpConfigEntity param = new CorpConfigEntity();
		param.setCorpId(corpId);
		// Reading at most two rows is enough to detect a duplicate: one row passes, and two trip
		// the check below.
		List<CorpConfigEntity> lists = _dao.find(param, null, 0, 2);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		Preconditions.checkArgument(lists.size()<2);
		return lists.get(0);
	}
	
	@Override
	public CorpConfigEntity getCorpConfig(Long corpId){
		if (corpId == null){
			return null;
		}
		CorpConfigEntity obj = null;
        try {
        	// Guava rejects a null from the loader with an exception, so a corp with no config
        	// lands in the catch and is not cached; it is read from the database again on the next
        	// call.
        	obj = _corpConfigLoadCache.get(corpId);
        } catch (Exception e) {
        	// 加载失败或无配置时返回null
        }
        return obj;
	}

	private static class CorpConfigCacheLoader extends
			CacheLoader<Long, CorpConfigEntity> {
		CorpConfigLogicImpl _service;

		public CorpConfigCacheLoader(CorpConfigLogicImpl service) {
			_service = service;
		}

		@Override
		public CorpConfigEntity load(Long key) throws Exception {
			return _service.getCorpConfigFromDb(key);
		}

	}
}
