/*
 * Serves limit-buy activity entities through the shared entity-cache base class and finds the
 * limit-buy activity a goods item is in now. isGoodsJoinActivity builds SQL through
 * ActivityGoodsJoinLinkServiceImpl.genSql4CurActivity, filtering on nstate 1 and sorting by
 * startTime descending. It runs the SQL with getEntityListBySql and returns the first row that
 * isActivityOpen accepts at the current time. delFromCache clears the reward-goods and join-goods
 * link service caches after base-class eviction.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.dao.ILimitBuyActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.ILimitBuyActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LimitBuyActivityServiceImpl extends
		BaseEntityDataService<LimitBuyActivityEntity>  implements ILimitBuyActivityService {
	
	protected static final Logger logger = LoggerFactory
			.getLogger(FullGiveActivityServiceImpl.class);
	
	@Inject
	ILimitBuyActivityDao _dao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	@Inject
	IActivityGoodsJoinLinkService _joinActivityGoodsLinkService;
	
	@Inject
	IActiveGiveGoodsLinkService _rewardGoodsLinkService;
	
	private static final String VERSION = "hk.v1.0.1_";
	private static final String CACHE_PRE_KEY = VERSION
			+ "activity_limitbuy_cache";

	/**
	 * This single-entity template is handed to the base class in the constructor.
	 */
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	
	private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_cache_%s_%s";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	@Inject
	public LimitBuyActivityServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,LimitBuyActivityEntity.class);
	}

	@Override
	protected IDao<LimitBuyActivityEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(LimitBuyActivityEntity entity) {
		// Returns no secondary keys; related link data is cleared through delFromCache instead.
		return new String[] {};
	}

	private final String cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Resolves the Redis client named by cacheServiceName through CacheUtils on each call.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService,
				cacheServiceName);
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	@Override
	public void delFromCache(LimitBuyActivityEntity entity) {
		// There is no try here. An exception from the base class stops both clears below and
		// reaches the caller.
		super.delFromCache(entity);
		
		this._rewardGoodsLinkService.delAllCache();
		this._joinActivityGoodsLinkService.delAllCache();
	}
	
	@Override
	public LimitBuyActivityEntity isGoodsJoinActivity(Long goodsId,Integer goodsType){
		// A null id or type yields null with no query.
		if(goodsId==null || goodsType==null){
			return null;
		}
		try {
			//获取接下来要参与的活动，包括当前有效的（未结束）
			Wheres wheres = Wheres.where().equal("nstate", 1).orderDesc("startTime");
			// Uses the same SQL builder as the full-give service, passing
			// LimitBuyActivityEntity.class, the goods id and type, and 0 and 100.
			String sql = ActivityGoodsJoinLinkServiceImpl.genSql4CurActivity(LimitBuyActivityEntity.class,wheres,goodsId,goodsType,0, 100);
			List<LimitBuyActivityEntity> lists = this.getEntityListBySql(sql);
			if(lists==null || lists.size()<1){
				return null;
			}
			
			//遍历判断时间
			for(LimitBuyActivityEntity ainfo:lists){
				if(ActivityGoodsJoinLinkServiceImpl.isActivityOpen(ainfo,System.currentTimeMillis())){
					return ainfo;
				}
			}
			return null;
		} catch (Exception e) {
			// Errors are logged and turned into null, the same result as finding no open activity.
			logger.error(e.getMessage(),e);
		}
		return null;
	}
}
