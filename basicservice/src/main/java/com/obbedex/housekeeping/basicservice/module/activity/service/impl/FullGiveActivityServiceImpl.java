/*
 * Serves full-give activity entities through the shared entity-cache base class and finds the
 * activity a goods item currently joins. isGoodsJoinActivity asks ActivityGoodsJoinLinkServiceImpl
 * for SQL that selects activities with nstate 1 tied to the goods, newest start time first. It
 * loads them with getEntityListBySql and returns the first one that isActivityOpen reports as open
 * now. delFromCache also clears all caches of the reward-goods and join-goods link services.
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
import com.obbedex.housekeeping.basicservice.module.activity.dao.IFullGiveActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IFullGiveActivityService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullGiveActivityServiceImpl extends
		BaseEntityDataService<FullGiveActivityEntity>  implements IFullGiveActivityService {
	
	protected static final Logger logger = LoggerFactory
			.getLogger(FullGiveActivityServiceImpl.class);
	
	@Inject
	IFullGiveActivityDao _dao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	@Inject
	IActivityGoodsJoinLinkService _joinActivityGoodsLinkService;
	@Inject
	IActiveGiveGoodsLinkService _rewardGoodsLinkService;
	
	private static final String VERSION = "hk.v1.0.1_";
	private static final String CACHE_PRE_KEY = VERSION
			+ "activity_fullgive_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	
	private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_cache_%s_%s";
	
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;


	@Inject
	public FullGiveActivityServiceImpl() {
		super(CACHE_KEY,CACHE_TIME,FullGiveActivityEntity.class);
	}

	@Override
	protected IDao<FullGiveActivityEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(FullGiveActivityEntity entity) {
		// Returns no secondary keys, so eviction here relies on CACHE_KEY plus the link-service
		// clears in delFromCache.
		return new String[] {};
	}

	private final String cacheServiceName = "core_cache_group_entity_0";
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(this.cacheService,
				cacheServiceName);
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	public void delFromCache(FullGiveActivityEntity fullGiveActivityEntity) {
		// Base-class eviction comes first, without a try. If it throws, neither link-service cache
		// is cleared.
		super.delFromCache(fullGiveActivityEntity);
		
		this._rewardGoodsLinkService.delAllCache();
		this._joinActivityGoodsLinkService.delAllCache();
	}
	
	@Override
	public FullGiveActivityEntity isGoodsJoinActivity(Long goodsId,Integer goodsType){
		// A null id or type returns null before any SQL is built.
		if(goodsId==null || goodsType==null){
			return null;
		}
		
		try {
			//获取接下来要参与的活动，包括当前有效的（未结束）
			Wheres wheres = Wheres.where().equal("nstate", 1).orderDesc("startTime");
			// 0 and 100 are passed along with the goods id and type. Only rows that this query
			// returns are checked below.
			String sql = ActivityGoodsJoinLinkServiceImpl.genSql4CurActivity(FullGiveActivityEntity.class,wheres,goodsId,goodsType,0, 100);
			List<FullGiveActivityEntity> lists = this.getEntityListBySql(sql);
			if(lists==null || lists.size()<1){
				return null;
			}
			
			//遍历判断时间
			for(FullGiveActivityEntity ainfo:lists){
				// The clock is read again for each row, so the comparison uses the time at that
				// moment.
				if(ActivityGoodsJoinLinkServiceImpl.isActivityOpen(ainfo,System.currentTimeMillis())){
					return ainfo;
				}
			}
			return null;
		} catch (Exception e) {
			// Any exception from building the SQL, loading rows or the open check is logged and
			// becomes null. Callers cannot tell a failure from no activity.
			logger.error(e.getMessage(),e);
		}
		return null;
	}

}
