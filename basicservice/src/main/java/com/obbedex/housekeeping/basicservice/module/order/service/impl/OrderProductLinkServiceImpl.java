/*
 * Stores and reads order line items that link orders to products, on top of a Redis-backed base
 * entity service whose per-id cache key and one-day expiry are fixed in the constructor. No
 * secondary cache keys are produced for line items. Saving a batch and reading the lines of one
 * order go straight to the DAO. The purchase count for a user is built as raw SQL by
 * genSql4ProductsCount, which joins the line items to the e-shop order table on the buyer, and the
 * DAO runs it as a count query.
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
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderProductLinkDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订单下的商品的订单明细的每一个元素
 */
public class OrderProductLinkServiceImpl extends BaseEntityDataService<OrderProductLinkEntity> implements IOrderProductLinkService{
	protected static final Logger logger = LoggerFactory.getLogger(OrderProductLinkServiceImpl.class);
	
	@Inject
	private IOrderProductLinkDao _dao;
	 
	@Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
	 
	/**
     * 缓存的版本
     */
    private static final String VERSION = "hk.v1.0.3_";
    
    /**
     * 缓存key
     */
    private static final String CACHE_PRE_KEY = VERSION + "Order_product_Link_cache";
    
    /**
     * 缓存key
     */
    private static final String CACHE_KEY = VERSION + "Order_product_Link_cache_%s";
    
    /**
     * 缓存时间
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
    /**
     * CACHE_KEY keeps a %s placeholder for the base service to fill per entity, and CACHE_TIME is
     * one day in seconds.
     */
    @Inject
    public OrderProductLinkServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrderProductLinkEntity.class);
    }
	
    @Override
    protected IDao<OrderProductLinkEntity> getDao() {
        return _dao;
    }
     
    public String getPreKey() {
        return CACHE_PRE_KEY;
    }
	
    @Override
    protected String[] getSubKeys(OrderProductLinkEntity entity) {
        // An empty array means only the primary cache key exists for a line item, unlike
        // OrgElectricalOrderServiceImpl, which adds a code and corp key.
        return new String[0];
    }
    
    private final String cacheServiceName = "core_cache_group_entity_0";

    /**
     * Resolves the Redis client by the fixed group name from the injected resource service;
     * OrgElectricalOrderServiceImpl uses the same group.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
    }
    
    @Override
    public void delFromCache(OrderProductLinkEntity linkEntity) {
        super.delFromCache(linkEntity);
    }
    
	@Override
	public List<OrderProductLinkEntity> saveList(List<OrderProductLinkEntity> linkList) {
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if(linkList == null || linkList.isEmpty()) {
			return null;
		}
		return _dao.saveList(linkList);
	}

	@Override
	public List<OrderProductLinkEntity> getOrderProducts(Long orderId, Integer orderType) {
		// Ids below 1 count as absent and return an empty list without a query.
		if (orderId == null || orderId < 1) {
			return Lists.newArrayList();
		}
		try {
			OrderProductLinkEntity param = new OrderProductLinkEntity();
			param.setOrderId(orderId);
			param.setOrderType(orderType);
			
			List<OrderProductLinkEntity> alllist = _dao.find(param, null, null);
			return alllist;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Lists.newArrayList();
	}
	
	@Override
	public Long getUserBuyProductsCount(Long userId, Integer userType, Long goodsId, Integer goodsType, Long startTime, Long endTime) {
		try {
			// Only the four ids are checked; startTime and endTime go into gt and lt unchecked, so
			// both time bounds are exclusive.
			if (userId==null || userType==null||goodsId==null||goodsType==null) {
				return 0L;
			}
			Wheres wheres = Wheres.where()
					.equal("goodsId", goodsId)
					.equal("goodsType", goodsType)
					.equal("userWealthDoType", UserWealthDoTypeEnum.buy.getIndex())
					.gt("createTime", startTime)
					.lt("createTime", endTime);
			String sql = genSql4ProductsCount(userId, userType, wheres);
			logger.info("{}", sql);
			
			return _dao.getCountBySql3(OrderProductLinkEntity.class, sql);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// An exception yields null while missing ids yield 0, so callers must handle both.
		return null;
	}
	
	/**
	 * Produces "select count(1) as count from (select 1 from <table> as tt JOIN t_eshop_org_order
	 * cgT on ... and cgT.customer_id=<userId> and cgT.customer_type=<userType><where>) a". The
	 * buyer filter sits in the join condition, and userId and userType are written into the text
	 * as numbers; userId 7 and userType 1 give "cgT.customer_id=7 and cgT.customer_type=1".
	 */
	static String genSql4ProductsCount(Long userId, Integer userType, Wheres where) throws Exception
	{
		Preconditions.checkArgument(userId != null);
		Preconditions.checkArgument(userType != null);
		
		@SuppressWarnings("rawtypes")
		Class<? extends IEntity> entityClass = OrderProductLinkEntity.class;
		
		// The entity class must carry the @Table annotation; otherwise atable is null and the next
		// line throws.
		Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		
		List<EntityField> lists = entityMeta.getQuery();
		
		StringBuffer sqlBuf = new StringBuffer();
		String joinSql = "JOIN t_eshop_org_order cgT on tt.order_id = cgT.id and tt.order_type="+OrderTypeEnum.eshop.getIndex();
		String subSql = " and cgT.customer_id="+userId +" and cgT.customer_type="+userType;
		
		sqlBuf.append(joinSql + subSql);
		
		// The Wheres conditions are rendered with the alias tt against the entity's query fields
		// and appended after the join, so they filter line-item columns.
		String wheresql = where.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		String sql = "select count(1) as count from (select 1 from " + tableName + " as tt " + sqlBuf.toString() + ") a";
		
		return sql;
	}
	
}
