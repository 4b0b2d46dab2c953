/*
 * Data service for org product-service entities. It wires a DAO, a Redis client and an entity
 * cache key into BaseEntityDataService, which drives storage through getDao, getSubKeys and
 * getCacheClient. The one added query, findByName, reads straight from the DAO.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgPdServiceDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgPdServiceServiceImpl  extends BaseEntityDataService<OrgPdServiceEntity>
		implements IOrgPdServiceService {

	protected static final Logger logger =  LoggerFactory.getLogger(OrgProductServiceImpl.class);
	
	@Inject
	private IOrgPdServiceDao _dao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.5_";
	/**
	 * Entity key pattern given to the base class in the constructor together with CACHE_TIME; the
	 * %s slot is filled per entity.
	 */
	private static final String CACHE_KEY = VERSION + "org_pdservice_cache_%s";
	private static final String PRODUCT_NAME_KEY = VERSION +	"org_%s_%s_pdservice_name_%s";
	private static final String ORG_PRODUCT_CACHE_KEY = VERSION + "org_pdservice_%s_%s_cache";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private static final int CACHE_ORG_PRODUCT_TIME = TimeUtils.SECONDS_HOUR*6;
	
	/**
	 * Redis resource group that getCacheClient resolves through cacheService; the other services
	 * here use the same group name with different key prefixes.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public OrgPdServiceServiceImpl() {
		super(CACHE_KEY,CACHE_TIME, OrgPdServiceEntity.class);
		
	}
	
	@Override
	protected IDao<OrgPdServiceEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(OrgPdServiceEntity entity) {
		// No secondary index keys are registered with the base class for this entity.
		return new String[]{};
	}
	
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
	}

	@Override
	public List<OrgPdServiceEntity> findByName(Long corpId,String name) {
		// Rejects a blank name and a missing or non-positive corpId up front with an empty list.
		if(StringUtils.isEmpty(name) || (corpId == null || corpId<1)){
			return Lists.newArrayList();
		}
		// Contains search: "clean" becomes "%clean%", always scoped to the corp org type.
		String searchStr = "%"+ name +"%";
		return _dao.findByName(corpId, OrgTypeEnum.corp.getIndex(), searchStr);
	}

}
