/*
 * Stores and queries links between house workers and orders, reading from a DAO and a Redis cache.
 * Caching of single entities comes from the base class, set up with the entity key pattern and
 * TTL. This class adds a per-order Redis set of non-cancelled links. getWorkerLinkOrders fills
 * that set lazily from the database, and delFromCache drops it; updateHouseWorkerOrder calls
 * delFromCache before writing. Worker-side queries and counts go straight to the DAO, and
 * getCheifWorkerOrder reads through the cached set.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderHouseWorkerLinkDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseWorkerOrderLinkServiceImpl extends BaseEntityDataService<HouseWorkerOrderLinkEntity> implements
        IHouseWorkerOrderLinkService {
    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderLinkServiceImpl.class);
    @Inject
    IOrderHouseWorkerLinkDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    /**
     * Both key patterns start with this prefix, so changing it makes existing cache entries
     * unreachable rather than deleting them.
     */
    private static final String VERSION = "hk.v1.1.7_";
    private static final String CACHE_KEY = VERSION + "order_hwlink_cache_%s";
    private static final String CACHE_ORDER_LINKLIST_KEY = VERSION + "order_hw_order_link_sub_cache_%s";
    /**
     * The base entity cache and the per-order link set both use this TTL.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Passed to CacheUtils to pick the Redis client used for the per-order link set.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseWorkerOrderLinkServiceImpl() {
        // The base class gets the entity key pattern, the TTL and the entity class.
        super(CACHE_KEY, CACHE_TIME, HouseWorkerOrderLinkEntity.class);
    }

    @Override
    protected IDao<HouseWorkerOrderLinkEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(HouseWorkerOrderLinkEntity orderHouseWorkerLinkEntity) {
        // No extra sub keys are registered for an entity; the per-order set is cleared separately
        // in delFromCache.
        return new String[]{};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void delFromCache(HouseWorkerOrderLinkEntity orderHouseWorkerLinkEntity) {
        //删除实体缓存
        try {
            // Each deletion has its own try, so a failure here still lets the link-set delete run.
            // Errors are only logged, so callers carry on and stale entries may remain.
            super.delFromCache(orderHouseWorkerLinkEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        try {
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORDER_LINKLIST_KEY, orderHouseWorkerLinkEntity.getOrderCode());
            redis.del(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    //根据保洁员查询他的订单详情
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrders(String houseWorkerMobile, Integer orderProgress,
                                                             Long startTime, Long endTime) {
        // If any argument is missing, an empty mutable list is returned without querying the DAO.
        if (orderProgress == null
                || StringUtils.isEmpty(houseWorkerMobile)
                || startTime == null
                || endTime == null) {
            return Lists.newArrayList();
        }
        List<HouseWorkerOrderLinkEntity> result =
                _dao.findWorkerOrders(houseWorkerMobile, orderProgress, startTime, endTime);
        // A null DAO result is normalised to an empty list so callers can iterate without checks.
        if (result == null) {
            return Lists.newArrayList();
        }
        return result;
    }

    //根据保洁员查询收到他的订单详情
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrders(String houseWorkerMobile, Integer orderProgress, Integer auditState,
                                                             Long startTime, Long endTime) {
        if (orderProgress == null
                || StringUtils.isEmpty(houseWorkerMobile) ||
                auditState == null ||
                startTime == null
                || endTime == null) {
            return Lists.newArrayList();
        }
        // This has the same guard and null handling as the overload above, with auditState also
        // required.
        List<HouseWorkerOrderLinkEntity> result = _dao.findWorkerOrders2(houseWorkerMobile, orderProgress, auditState, startTime, endTime);
        if (result == null) {
            return Lists.newArrayList();
        }
        return result;
    }

    @Override
    public Long count(HouseWorkerOrderLinkEntity entity) {
        Long count = _dao.count(entity);
        return count;
    }

    //通过保洁员手机号，查找订单的数量
    @Override
    public Integer count(String houseWorkerMobile, Integer orderProgress) {
        // A null progress counts the worker's orders across all progress values.
        if (orderProgress == null) {
            return _dao.getWorkerOrderCount2(houseWorkerMobile);
        } else {
            return _dao.getWorkerOrderCount(houseWorkerMobile, orderProgress);
        }

    }

    //获取保洁员负责的所有订单
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrderList(String houseWorkerMobile, Integer orderProgress,
                                                                Integer pageNo, Integer pageSize) {
        // Without both paging values, the query reads from offset 0 with at most 1000 rows. pageNo
        // is zero-based: pageNo 2 with pageSize 20 gives from 40 and size 20.
        Integer from = 0;
        Integer size = 1000;
        if (pageNo != null && pageSize != null) {
            from = pageNo * pageSize;
            size = pageSize;
        }
        if (orderProgress == null) {
            return _dao.findWorkerOrderList2(houseWorkerMobile, from, size);
        } else {
            return _dao.findWorkerOrderList(houseWorkerMobile, orderProgress, from, size);
        }

    }

    @Override
    public boolean updateHouseWorkerOrder(HouseWorkerOrderLinkEntity order) {
        // The cache is evicted before the write so the next read reloads it. The eviction happens
        // even if update then fails.
        delFromCache(order);
        return update(order);
    }

    @Override
    public List<HouseWorkerOrderLinkEntity> getWorkerLinkOrdersFromDB(String orderCode) {
        if (StringUtils.isEmpty(orderCode)) {
            return Lists.newArrayList();
        }
        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setOrderCode(orderCode);
        // Unlike getWorkerLinkOrders, this result is not cached and still includes cancelled
        // links.
        List<HouseWorkerOrderLinkEntity> alllist = _dao.find(param, null, null);
        return alllist;
    }

    //根据订单编码,获取订单对应的保洁员
    @Override
    public List<HouseWorkerOrderLinkEntity> getWorkerLinkOrders(String orderCode) {
        if (StringUtils.isEmpty(orderCode)) {
            return Lists.newArrayList();
        }
        try {
            List<HouseWorkerOrderLinkEntity> orderList = Lists.newArrayList();
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORDER_LINKLIST_KEY, orderCode);
            // Cache-aside read: the set members are the cached links for this order.
            Set<HouseWorkerOrderLinkEntity> orderSets = redis.smembersObject(key);
            if (orderSets != null && !orderSets.isEmpty()) {
                orderList = Lists.newArrayList(orderSets);
            }
            // An empty set counts as a miss. If every link of an order is cancelled, nothing is
            // added, so each call goes back to the database.
            if (orderList.isEmpty()) {
                List<HouseWorkerOrderLinkEntity> alllist = getWorkerLinkOrdersFromDB(orderCode);
                if (alllist != null && alllist.size() > 0) {
                    for (HouseWorkerOrderLinkEntity entity : alllist) {
                        // Links with no progress or in the cancel state are left out of both the
                        // result and the cache.
                        if (entity.getOrderProgress() == null ||
                                entity.getOrderProgress().intValue() == Order4ProgressEnum.cancel.getIndex()) {
                            continue;
                        }
                        orderList.add(entity);
                        redis.saddObject(key, entity);
                    }
                }
                // The TTL is set only after a miss, once the set has been filled; cache hits do
                // not extend it.
                redis.expire(key, CACHE_TIME);
            }
            return orderList;
        } catch (Exception e) {
            // On any Redis or database error, the error is logged and an empty list is returned,
            // so callers cannot tell a failure from an order with no workers.
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }

    //根据订单编码,获取订单对应的组长保洁员
    @Override
    public HouseWorkerOrderLinkEntity getCheifWorkerOrder(String orderCode) {
        if (StringUtils.isEmpty(orderCode)) {
            return null;
        }
        List<HouseWorkerOrderLinkEntity> linksList = getWorkerLinkOrders(orderCode);
        if (linksList != null && !linksList.isEmpty()) {
            for (HouseWorkerOrderLinkEntity link : linksList) {
                // The first link with chief equal to 1 is returned. It comes from the set, so
                // cancelled links never match, and if several links are flagged, which one wins
                // depends on set order.
                if (link != null && link.getChief() != null && link.getChief() == 1) {
                    return link;
                }
            }
        }
        // Returns null when no non-cancelled chief link exists or the cache lookup failed.
        return null;
    }
}
