/*
 * Looks up one finance record per order, keyed by order id and order type, through the
 * cached-entity base class. getFinaceInfo and getSubKeys build the secondary key from the same
 * template with the same argument forms. The lookup key therefore matches the one the base class
 * is given for each entity. The DAO reaches the base class through getDao.
 */
package com.obbedex.housekeeping.basicservice.module.finance.dbservice.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.finance.dao.IOrderFinanceInfoDao;
import com.obbedex.housekeeping.basicservice.module.finance.dbservice.IOrderFinanceInfoService;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderFinanceInfoServiceImpl extends BaseEntityDataService<OrderFinanceInfoEntity> implements IOrderFinanceInfoService  {

    protected static final Logger logger = LoggerFactory.getLogger(OrderFinanceInfoServiceImpl.class);

    @Inject
    private IOrderFinanceInfoDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.2_";

    /*============================= 缓存相关常量 start ========================================================*/
    private static final String CACHE_PRE_KEY = VERSION + "order_financeInfo_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Sub key takes the order id as it is and then the order type, which both builders turn into a
     * string.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_subcache_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /*============================= 缓存相关常量 end ========================================================*/

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrderFinanceInfoServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrderFinanceInfoEntity.class);
    }

    @Override
    protected IDao<OrderFinanceInfoEntity> getDao() {
        return _dao;
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(OrderFinanceInfoEntity entity) {
        // Must stay in step with getFinaceInfo; any change to argument order or form here makes
        // the two keys differ.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{entity.getOrderId(), entity.getOrderType()+""});
        return new String[] {key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public OrderFinanceInfoEntity getFinaceInfo(Long orderId, Integer orderType){
        // A null order id, an id of 0 or below, or a null order type returns null without touching
        // the cache or the database.
        if(orderId == null || orderId<1 || orderType==null){
            return null;
        }
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{orderId, orderType+""});
        OrderFinanceInfoEntity param = new OrderFinanceInfoEntity();
        param.setOrderId(orderId);
        param.setOrderType(orderType);
        // The param carries only order id and order type, and getByIndex receives it together with
        // the sub key built above.
        OrderFinanceInfoEntity entity = getByIndex(param, subkey);
        return entity;
    }
}
