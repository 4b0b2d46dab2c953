/*
 * Serves house service orders by combining cached single-order reads with direct DAO queries. The
 * base class caches each order under CACHE_KEY plus a secondary key built from corp id and order
 * code, which getSubKeys and getOrderByCode build the same way. Because of this, lookups and
 * evictions hit one entry. updateToDb evicts around its write. The Wheres methods build raw SQL
 * over the order table left-joined to contracts, then log any failure and return 0 or an empty
 * list.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.dao.IHouseServiceOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseServiceOrderServiceImpl extends BaseEntityDataService<HouseServiceOrderEntity> implements IHouseServiceOrderService {
	protected final static Logger logger = LoggerFactory.getLogger(HouseServiceOrderServiceImpl.class);
	
	/**
	 * Returned by getDao, so the base class's cached operations and the direct queries here share
	 * one DAO.
	 */
	@Inject
	private IHouseServiceOrderDao _dao;
	

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	public static final String CACHE_PRE_KEY = "houseservice_order";
	/**
	 * VERSION starts both key formats, so changing it moves every order to new keys and leaves
	 * earlier entries unread.
	 */
	private static final String VERSION = "hk.v1.1.7_";
	/**
	 * Filled with corp id, then order code, in that order everywhere, or cached lookups miss.
	 */
	private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY+"_sub_%s_%s_cache";
	private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public HouseServiceOrderServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, HouseServiceOrderEntity.class);
	}

	@Override
	protected IDao<HouseServiceOrderEntity> getDao() {
		return _dao;
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	/**
	 * Handing the base class this one secondary key means evicting an order also clears the entry
	 * read by getOrderByCode.
	 */
	@Override
	protected String[] getSubKeys(HouseServiceOrderEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,entity.getCorpId(), entity.getCode());
		return new String[]{key};		
	}
	
	protected IRedis getCacheClient(){
		return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
	}

	/**
	 * Evicting both before and after the DAO update also drops a copy cached by a read that ran
	 * during the write. A null entity is ignored.
	 */
	@Override
	public void updateToDb(HouseServiceOrderEntity orderEntity) {
		if (orderEntity == null){
			return ;
		}
		// The caller's object is changed, because its org type and org id are cleared before the
		// write.
		orderEntity.setOrgType(null);
		orderEntity.setOrgId(null);
		delFromCache(orderEntity);
		_dao.update(orderEntity);
		delFromCache(orderEntity);
	}

	@Override
	public HouseServiceOrderEntity getOrderByCode(Long corpId, String orderCode) {
		if (StringUtils.isEmpty(orderCode) || corpId == null){
			return null;
		}
		// This is the same key getSubKeys gives the order, so the base class's index lookup reads
		// the entry that updates evict.
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, corpId, orderCode);
		HouseServiceOrderEntity param = new HouseServiceOrderEntity();
		param.setCode(orderCode);
		param.setCorpId(corpId);
		HouseServiceOrderEntity entity = this.getByIndex(param, subkey);
		
		return entity;
	}

	@Override
	public long count(HouseServiceOrderEntity param) {
		return _dao.count(param);
	}

	@Override
	public List<HouseServiceOrderEntity> findOrderList(HouseServiceOrderEntity param, Integer pageNo, Integer pageSize) {
		if (param == null){
			return Lists.newArrayList();
		}
		
		// Unless both pageNo and pageSize are given, the first 50 rows are returned. Otherwise
		// pageNo counts from zero: for example, page 2 of size 10 skips 20 rows. Rows come newest
		// book_time first.
		int from = 0;
		int size = 50;
		if (pageNo != null  && pageSize != null){
			from = pageNo * pageSize;
			size = pageSize;
		}
		return _dao.find2(param," book_time desc ", from, size);
	}

	@Override
	public List<HouseServiceOrderEntity> getOrderListByEshopCode(Long corpId, String eshopCode, Long goodsId, Integer goodsType) {
		// The result is null, not an empty list, when the corp or shop code is missing or the
		// query throws.
		if (corpId == null || StringUtils.isEmpty(eshopCode)){
			return null;
		}
		try{
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCorpId(corpId);
			param.setEorderCode(eshopCode);
			param.setGoodsId(goodsId);
			param.setGoodsType(goodsType);
		
			return _dao.find(param, null, null);
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return null;
	}

	@Override
	public void deleteOrderByContract(Long corpId, String contractNo) {
		if (StringUtils.isEmpty(contractNo) || corpId  == null){
			return ;
		}
		
		_dao.deleteOrderByContract(corpId,contractNo);
		
	}

	@Override
	public Integer getCountBySql( Wheres where) {
		try {
			// A failure is logged and reported as 0, the same as an empty result.
			String sql  = genOrderCountSql(where);
			return _dao.getCountBySql(sql);
		}catch(Exception e ){
			logger.error(e.getMessage(),e);
		}
		return 0;
	}
	
	
	@Override
	public List<HouseServiceOrderEntity> findOrdersBySql(Wheres where, Integer pagefrom, Integer pageSize) {
		try {
			// pagefrom is a page number, which genSelSql4Order multiplies by pageSize. A failure
			// yields an empty list.
			String sql = genSelSql4Order( where,  pagefrom, pageSize);
			return _dao.findOrdersBySql(sql);
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
		return Lists.newArrayList();
	}

	@Override
	public void updateAddressLatLng(Long addressId, Long lat, Long lng) {
		if ( addressId == null || lat == null || lng  == null){
			return ;
		}
		_dao.updateAddressLatLng(addressId, lat, lng);
	}
	
	
	/**
	 * 查询订单数量的sql
	 * @param where
	 * @return
	 */
	final static String genOrderCountSql(Wheres where) {
		// The count uses the same join and contract-state filter as genSelSql4Order, but has no
		// seven-day rule, ordering or limit. where must be non-null.
		Class<? extends IEntity>entityClass  = HouseServiceOrderEntity.class;
		Table atable = (Table) entityClass.getAnnotation(Table.class);
		
		String tableName = atable.name();
		
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		// Missing metadata throws IllegalArgumentException, which getCountBySql catches.
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?>entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		
		// Queryable order fields, which Wheres checks its conditions against under alias tt.
		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();
        final String joinSql = " LEFT JOIN t_contract_info cT on "+
		        " tt.contract_no = cT.code and cT.corp_id=tt.corp_id";
		sqlBuf.append(joinSql);
		
		String wheresql = where.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		// Keeps orders whose contract is executing, plus orders with no matching contract, where
		// the left join leaves cT null.
		sqlBuf.append( " and (cT.contract_state="+ContractStateEnum.execute.getIndex() + " or cT.contract_state is null )" );
		
		String sql = "select count(1) as count from " + "("+
				"select 1 from " + tableName + " as tt "+ sqlBuf.toString() +")"+" a";
		
		return sql;
	}
	
	
	/** 获取订单的sql
	 * @param where
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	final static String genSelSql4Order(Wheres where, Integer pageNum, Integer pageSize) throws Exception {
		long  timeNow = System.currentTimeMillis();
		Class<? extends IEntity>entityClass  = HouseServiceOrderEntity.class;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select");
		
		
		Table atable = (Table) entityClass.getAnnotation(Table.class);
		// Without a Table annotation, the result is an empty string instead of SQL.
		if(atable == null) {
			return "";
		}
		
		String tableName = atable.name();
		
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?>entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		
		List<EntityField> lists = entityMeta.getQuery();
		// The columns are qualified by tt, so only order columns are selected.
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sql.append(selectsql);
		
		
		
		sql.append( " from "+tableName +" as tt ");
		final String joinSql = " LEFT JOIN t_contract_info cT on "+
		        " tt.contract_no = cT.code and cT.corp_id=tt.corp_id";
		sql.append(joinSql);
		
		
		String wheresql = where.validateWhere(lists, "tt");
		//添加默认的排序规则
		String ordersql =  where.validateOrder(lists, true, "tt");
		sql.append(wheresql);
		sql.append(" and (cT.contract_state="+ContractStateEnum.execute.getIndex() + " or cT.contract_state is null )" );
		//已完成的合同只取实际结束时间早于七天后的
		long maxDayTime = timeNow + TimeUnit.DAYS.toMillis(1L) * 7;
		sql.append(" and if ( cT.contract_state="+ContractStateEnum.finished.getIndex() +", ( cT.actual_end_time < "+maxDayTime+" ), ( 1=1) )");
		
		sql.append(ordersql);
		
		// A page size without a page number means page 0. For example, pageNum 3 and pageSize 20
		// give "limit 60, 20". With no pageSize, no limit is added.
		Integer pageNo = pageNum;
		if(pageSize != null && pageNum == null) {
			pageNo = 0;
		}
		//limit 
		if(pageNo!=null && pageSize != null) {
			int offset = pageNo * pageSize;
			int size = pageSize;
			sql.append(" limit "+offset+", "+size);
		}
		return sql.toString();
	}

	
	
}
