/*
 * Looks up one sales-user row by user id and user type and keeps the results in a Guava cache
 * keyed by both values. getSales is the entry point: it tries the cache, falls back to
 * getSalesFromDB, and writes any row it finds back into the cache. clearCache empties the whole
 * cache; otherwise entries drop out sixty minutes after being written.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.mappers.ISalesUserInfoMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesUserInfoDBLogicImpl extends MapperDao<SalesUserInfoEntity> implements ISalesUserInfoDBLogic {
	
	protected static final Logger logger = LoggerFactory.getLogger(SalesUserInfoDBLogicImpl.class);
	
	LoadingCache<String, SalesUserInfoEntity> _salesuserCacheMap;
	
	@Inject
	public SalesUserInfoDBLogicImpl(ISalesUserInfoMapper mapper) {
		super(mapper, SalesUserInfoEntity.class);
		
		// The loader always returns null, which Guava treats as an error on get, so a missing key
		// throws instead of loading a value.
		_salesuserCacheMap = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.MINUTES).build(new SalesUserCacheLoader());  
	}

	@Override
	public void clearCache(){
		try {
			_salesuserCacheMap.invalidateAll();
		}catch(Exception e) {}
	}
	
	public SalesUserInfoEntity getSalesFromDB(Long userId, Integer userType) {
		if(userId==null || userType==null){
			return null;
		}
		
		SalesUserInfoEntity param = new SalesUserInfoEntity();
		param.setUserId(userId);
		param.setUserType(userType);
		
		List<SalesUserInfoEntity> lists = this.find(param, null, 0, 3);
		if(lists==null || lists.size()<1){
			return null;
		}
		
		// find was called with 0 and 3; if two or more rows match, checkArgument throws
		// IllegalArgumentException.
		Preconditions.checkArgument(lists.size() < 2);

		return lists.get(0);
	}
	
	@Override
	public SalesUserInfoEntity getSales(Long userId, Integer userType, boolean fromCache) {
		if(userId==null || userType==null){
			return null;
		}
		
		// For example, userId 12 with userType 3 gives the key "123".
		String key = userId+""+userType;
		
		SalesUserInfoEntity salesUser = null;
		try{
			if(fromCache){
				// On a miss this call throws; the exception is swallowed and salesUser stays null.
				salesUser=_salesuserCacheMap.get(key);
			}
		}catch(Exception e){}
		
		if(salesUser!=null){
			return salesUser;
		}
		
		try{
			salesUser=getSalesFromDB(userId, userType);
			if(salesUser!=null){
				// The row is stored even when fromCache is false, so a forced database read
				// refreshes the cached entry.
				_salesuserCacheMap.put(key, salesUser);
			}
			
			return salesUser;
		}catch(Exception e){
			// Duplicate rows from getSalesFromDB end up here: the error is logged, then null is
			// returned.
			logger.error(e.getMessage(), e);
		}
		
		return null;
	}

	// Loader yields nothing; entries are only filled by getSales
	private static class SalesUserCacheLoader extends CacheLoader<String, SalesUserInfoEntity> {
		public SalesUserCacheLoader() {
		}

		@Override
		public SalesUserInfoEntity load(String key) throws Exception {
			return null;
		}
	}
	
}
