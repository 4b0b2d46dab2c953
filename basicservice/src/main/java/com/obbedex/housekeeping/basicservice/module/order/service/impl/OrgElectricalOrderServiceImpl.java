/*
 * Manages per-corp e-shop orders through a Redis-backed base entity service with a one-day expiry.
 * Each order is also cached under a sub key built from its code and corp id, which getOrderByCode
 * reads through getByIndex. Lookups by out-trade number, a user's order pages, and Wheres-based
 * lists and counts go to the DAO. updatePayment4ServiceOrder links three services: it loads the
 * order by code, reads its product lines from IOrderProductLinkService, and spreads the order's
 * actual payment over the house service orders tied to each product through
 * IHouseServiceOrderService.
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
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrgElectricalOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgElectricalOrderServiceImpl extends BaseEntityDataService<OrgElectricalOrderEntity> implements IOrgElectricalOrderService{
	protected static final Logger logger = LoggerFactory.getLogger(OrgElectricalOrderServiceImpl.class);

	@Inject
	private IOrgElectricalOrderDao _dao;
	
	@Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
	
	@Inject
	IOrderProductLinkService _orderProductLinkService;
	
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	/**
     * 缓存的版本
     */
    private static final String VERSION = "hk.v1.0.6_";
    
    /**
     * 缓存key
     */
    public static final String CACHE_PRE_KEY = "corp_electrical_OrderEntity";
    
    /**
     * 缓存key
     */
    private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "_sub_%s_cache_%s";

    /**
     * 缓存key
     */
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";
    
    /**
     * 缓存时间
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    
    @Inject
    public OrgElectricalOrderServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgElectricalOrderEntity.class);
    }
    
    @Override
    protected IDao<OrgElectricalOrderEntity> getDao() {
        return _dao;
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(OrgElectricalOrderEntity entity) {
        // Arguments go in the order code, then corp id, as in getOrderByCode; if the two orders
        // differ, the index lookup builds a different key from the one kept here.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCode(), entity.getCorpId());
        return new String[] { key };
    }
    
    private final String cacheServiceName = "core_cache_group_entity_0";

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
    }
    
	@Override
	public OrgElectricalOrderEntity getOrderByCode(Long corpId, String orderCode) {
		if(StringUtils.isEmpty(orderCode) || corpId == null) {
			return null;
		}
		//订单id和订单code最终都是对最小订单的唯一标识，如果要按code查询，需要根据商家进行区分
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, orderCode, corpId);
		OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
		param.setCorpId(corpId);
		param.setCode(orderCode);
		
		// Both the sub key and the parameter carrying corpId and code go to getByIndex, so they
		// must describe the same order.
		OrgElectricalOrderEntity entity = getByIndex(param, subkey);
		
		return entity;
	}
	
	@Override
	public OrgElectricalOrderEntity getOrderByOutTrade(Long corpId, String outTrade) {
		if(StringUtils.isEmpty(outTrade) || corpId == null) {
			return null;
		}

		OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
		param.setOutTrade(outTrade);
		param.setCorpId(corpId);
		
		// Up to four rows are fetched, but more than one match makes the check below throw
		// IllegalArgumentException.
		List<OrgElectricalOrderEntity> list = _dao.find(param, 0, 4);
		
		if(list == null || list.size() < 1) {
			return null;
		}
		
		Preconditions.checkArgument(list.size()<2);
		
		return list.get(0);
	}

	@Override
	public List<OrgElectricalOrderEntity> getUserOrderList(Long userId, Integer userType, Integer pageNo, Integer pageSize) {
		if(userId == null || userType == null) {
			return Lists.newArrayList();
		}
		
		OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
		param.setCustomerId(userId);
		param.setCustomerType(userType);
		
		int from = 0;
		int size = 20;
		// pageNo counts from zero: pageNo 2 with pageSize 10 gives from 20 and size 10. If either
		// is null, the first 20 orders are returned, newest first.
		if(pageNo != null && pageSize != null) {
			from = pageNo * pageSize;
			size = pageSize;
		}
		
		return _dao.find2(param, " create_time desc ",from, size);
	}

	@Override
	public List<OrgElectricalOrderEntity> findOrdersBySql(Wheres wheres, Integer pagefrom, Integer pageSize) {
		// Errors while building or running the SQL are logged and return an empty list.
		try {
			String sql = SqlMapProvider.selectWhereData(OrgElectricalOrderEntity.class, wheres, pagefrom, pageSize);
			return _dao.findOrdersBySql(sql);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return Lists.newArrayList();
	}
	
	@Override
	public long getCountBySql(Wheres wheres) {
		// Errors are logged and count as 0, the same result as no matching rows.
		try {
			String sql = SqlMapProvider.selectWhereCount(OrgElectricalOrderEntity.class, wheres);
			return _dao.getCountBySql(sql);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return 0;
	}
	
	/**
	 * 更新配套服务订单的实际支付,每个配套服务订单都有一个实际支付，所有需要平分
	 */
	@Override
	public void updatePayment4ServiceOrder(Long corpId, String eshopOrderCode) {
		// corpId is not checked here; a null corpId makes getOrderByCode return null, and the
		// method ends at the warning below.
		if(StringUtils.isEmpty(eshopOrderCode)) {
			return;
		}
		
		try {
			OrgElectricalOrderEntity eshopOrder = getOrderByCode(corpId, eshopOrderCode);
			if(eshopOrder == null) {
				logger.warn("电商订单:{}-{} 不存在", corpId, eshopOrderCode);
				return;
			}
			
			List<OrderProductLinkEntity> oplinkList = _orderProductLinkService.getOrderProducts(eshopOrder.getId(), OrderTypeEnum.eshop.getIndex());
			
			if(oplinkList == null || oplinkList.isEmpty()) {
				logger.warn("电商订单:{}-{} 没有产品", corpId, eshopOrderCode);
				return;
			}
			
			// Only lines whose userWealthDoType is buy add to the total, while the split loop
			// below walks every line and uses its own payment.
			double totalPayment = 0;
			for(OrderProductLinkEntity oplink : oplinkList){
				if(oplink.getUserWealthDoType()==UserWealthDoTypeEnum.buy.getIndex()){
					totalPayment = totalPayment + oplink.getPayment();
				}
				
			}
			// Returning on a zero total also keeps the division in the split from dividing by
			// zero.
			if(totalPayment == 0){
				logger.warn("电商订单:{}-{} 购买商品总支付为0", corpId, eshopOrderCode);
				return;
			}
			//计算每一种商品配套服务的平摊的实际支付
			for(OrderProductLinkEntity oplink : oplinkList){
				// Service orders are matched per product by corp, e-shop order code, goods id and
				// goods type.
				List<HouseServiceOrderEntity> serviceOrderList = this._houseServiceOrderService.getOrderListByEshopCode(corpId, eshopOrderCode, oplink.getGoodsId(), oplink.getGoodsType());
				if(serviceOrderList==null ||serviceOrderList.size()<1){
					continue;
				}
				//配套服务的实际支付 = 订单实际支付 * 商品支付 / 购买商品总支付 / 配套服务订单数
				for(HouseServiceOrderEntity order:serviceOrderList){
					// Only the new actual payment is set on the copy made by cloneEntityOnlyId
					// before it is passed to update.
					HouseServiceOrderEntity updateOrder = HomeKeepingUtils.cloneEntityOnlyId(order);
					// Example: actual payment 900, product payment 300, buy total 600, 3 service
					// orders gives 300*900/(600*3) = 150.
					double ap = oplink.getPayment()*eshopOrder.getActualPayment()/(totalPayment*serviceOrderList.size());//保留浮点计算结果，最后再转整
					// Math.round turns the fraction kept in double into a whole amount, so 100.5
					// becomes 101.
					updateOrder.setActualPayment(Math.round(ap));
					this._houseServiceOrderService.update(updateOrder);
				}
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
}
