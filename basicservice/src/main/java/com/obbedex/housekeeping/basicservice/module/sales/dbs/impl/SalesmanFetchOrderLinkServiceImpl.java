/*
 * Stores the links that tie each withdrawal log to the orders it claimed, behind the cached entity
 * base class. Links can be found by order id with order type through a matching secondary cache
 * key, queried or counted with Wheres filters, and deleted in bulk for one fetch log. The fetch
 * log service uses getFetchOrder to tell whether an order has already been claimed.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dbs.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.sales.dao.ISalesmanFetchOrderLinkDao;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesmanFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesmanFetchOrderLinkServiceImpl extends BaseEntityDataService<SalesmanFetchOrderLinkEntity> implements ISalesmanFetchOrderLinkService {
	
	 protected static final Logger logger = LoggerFactory.getLogger(SalesmanFetchOrderLinkServiceImpl.class);
	
	@Inject
	ISalesmanFetchOrderLinkDao _dao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private static final String VERSION = "hk.v1.0.1_";
	/**区分id */
	private static final String CACHE_PRE_KEY = VERSION+"sales_fetchOrder_cache";
	/** 缓存key */
	private static final String CACHE_KEY = CACHE_PRE_KEY+"_%s";
	
	/**orderid  和ordertype*/
	private static final String CACHE_SUB_KEY = CACHE_PRE_KEY+"_sub_%s_%s";
		
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public SalesmanFetchOrderLinkServiceImpl() {
		// Gives the base class the primary key format, the cache lifetime and the link entity
		// type.
		super(CACHE_KEY, CACHE_TIME, SalesmanFetchOrderLinkEntity.class);
	}
	@Override
	protected IDao<SalesmanFetchOrderLinkEntity> getDao() {
		return _dao;
	}

	@Override
	protected String[] getSubKeys(SalesmanFetchOrderLinkEntity arg0) {
		// A single secondary key joins the order id and order type, so each order and type pair
		// maps to one cached link.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,arg0.getOrderId()+"",arg0.getOrderType()+"");
		return new String[]{key};
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(
				cacheService, cacheServiceName);
	}

	@Override
	public SalesmanFetchOrderLinkEntity getFetchOrder(Long orderid, Integer orderType) {
		// A null order id or type returns null. Callers such as the fetch log service then treat
		// the order as never claimed.
		if(orderid == null || orderType == null)return null;
		SalesmanFetchOrderLinkEntity param = new SalesmanFetchOrderLinkEntity();
		param.setOrderId(orderid);
		param.setOrderType(orderType);
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,orderid+"",orderType+"");
		// Built the same way as in getSubKeys, so this read uses the key derived for stored links.
		return getByIndex(param, key);
	}

	@Override
	public List<SalesmanFetchOrderLinkEntity> findBySql(Wheres wheres, Integer pagefrom, Integer pageSize) {
		try{
			// A failure while building or running the query returns an empty list instead of
			// throwing.
			String sql = SqlMapProvider.selectWhereData(SalesmanFetchOrderLinkEntity.class, wheres, pagefrom, pageSize);
			return this._dao.findBySql(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return Lists.newArrayList();
	}

	@Override
	public long getCountBySql(Wheres wheres) {
		try{
			String sql = SqlMapProvider.selectWhereCount(SalesmanFetchOrderLinkEntity.class, wheres);
			return this._dao.getCountBySql(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		// Exceptions are logged and reported as a count of 0.
		return 0;
	}

	@Override
	public long deleOrderLink(Long fetchLogId) {
		// A null fetch log id deletes nothing.
		if(fetchLogId == null)return 0;
		long count = 0;
		try{
			SalesmanFetchOrderLinkEntity param = new SalesmanFetchOrderLinkEntity();
			param.setFetchLogId(fetchLogId);
			// Loads every link whose fetch log id matches, with no paging limits, then deletes
			// each one by id through the base class.
			List<SalesmanFetchOrderLinkEntity> lists = this.find(param, null, null);
			for(SalesmanFetchOrderLinkEntity link : lists){
				this.delete(link.getId());
				count++;
			}
			// The count is the number of delete calls completed. For example, a log tied to four
			// orders returns 4.
			return count;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		// If any step throws, 0 is returned even though links deleted before the failure stay
		// deleted.
		return 0;
	}
	
	
	
	
	

}
