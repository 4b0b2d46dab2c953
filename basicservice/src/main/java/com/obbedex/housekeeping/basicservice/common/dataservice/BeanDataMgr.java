/*
 * Concrete data service whose group name is fixed at construction and whose named MongoClient
 * service is injected and can be swapped.
 */
package com.obbedex.housekeeping.basicservice.common.dataservice;

import com.mongodb.MongoClient;
import com.obbedex.basicservcie.INameResourceService;

public class BeanDataMgr extends BaseBeanDataService {

	private final String _dbGroupName;

	INameResourceService<MongoClient> _mongoCacheService;

	public BeanDataMgr(String dbGroupName,
			INameResourceService<MongoClient> mongoCacheService) {
		_dbGroupName = dbGroupName;
		_mongoCacheService = mongoCacheService;
	}

	/**
	 * Replacing the service affects only Datastores created afterwards; ones already cached keep
	 * the client they were built with.
	 */
	public void SetCacheMongo(
			INameResourceService<MongoClient> mongoCacheService) {
		_mongoCacheService = mongoCacheService;
	}

	@Override
	public String getMongoDBGroupName() {
		return this._dbGroupName;
	}

	@Override
	public INameResourceService<MongoClient> getMongoDBClient() {
		return _mongoCacheService;
	}
}
