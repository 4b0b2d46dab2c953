/*
 * Stores order comment logs and caches them in three ways: the base per-entity key, and a sub key
 * per order id, order type and comment type that getComment resolves through getByIndex. A Redis
 * set per order id and order type holds that order's comments for getCommentList. The set is
 * filled lazily from the database when empty and is deleted by addComment and delFromCache, so the
 * next list read reloads it.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderCommentLogDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderCommentLogServiceImpl extends
        BaseEntityDataService<OrderCommentLogEntity> implements
        IOrderCommentLogService {

    protected static final Logger logger = LoggerFactory
            .getLogger(OrderCommentLogServiceImpl.class);
    @Inject
    private IOrderCommentLogDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prefix for all keys below; changing it makes entries stored under the old prefix
     * unreachable.
     */
    private static final String VERSION = "hk.v1.0.3_";

    private static final String CACHE_PRE_KEY = VERSION + "OrderCommentLog_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Three parts: order id, order type and comment type. getSubKeys and getComment must build it
     * the same way to hit the same entry.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_cache_%s_%s_%s";
    /**
     * Two parts, order id and order type; names the Redis set read by getCommentList and deleted
     * by cleanSubCache.
     */
    private static final String CACHE_ORDER_SUBKEY = CACHE_PRE_KEY + "_order_cache_%s_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrderCommentLogServiceImpl(){
        super(CACHE_KEY, CACHE_TIME, OrderCommentLogEntity.class);
    }

    /**
     * Produces the single index key that lets getByIndex in getComment find this entity by order,
     * type and comment type.
     */
    @Override
    protected String[] getSubKeys(OrderCommentLogEntity orderCommentLogEntity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, orderCommentLogEntity.getOrderId() + "", 
            orderCommentLogEntity.getOrderType() + "", orderCommentLogEntity.getCommentType());
        return new String[]{ key};
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }
    
    @Override
    protected IDao<OrderCommentLogEntity> getDao() {
        return _dao;
    }

    /**
     * Clearing the order's comment set after the insert makes the next getCommentList reload from
     * the database and include the new comment.
     */
    @Override
    public OrderCommentLogEntity addComment(OrderCommentLogEntity comment){
        OrderCommentLogEntity entity = add(comment);
        cleanSubCache(entity);
        return entity;
    }

    /**
     * Besides the base eviction, drops the order's comment set so a removed or changed comment is
     * not served from it.
     */
    @Override
    public void delFromCache(OrderCommentLogEntity orderCommentLogEntity) {
        super.delFromCache(orderCommentLogEntity);
        cleanSubCache(orderCommentLogEntity);
    }

    /**
     * 该方法只会清除2级全局缓存
     * @param comment
     */
    private void cleanSubCache(OrderCommentLogEntity comment){
        // Errors, including a null comment, are logged rather than thrown, so adding or evicting a
        // comment still completes when Redis fails.
        try {
            IRedis redis = getCacheClient();
            String key = CacheUtils.genCacheKey(CACHE_ORDER_SUBKEY, comment.getOrderId()+"", comment.getOrderType()+"");
            redis.del(key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Null or non-positive order ids and null types give null. A null commentType is not rejected;
     * it becomes the text "null" in the key and stays null in the match template.
     */
    @Override
    public OrderCommentLogEntity getComment(Long orderId, Integer oderType, Integer commentType) {
        if (orderId == null || oderType == null || orderId < 1){
            return null;
        }

        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, orderId+"", oderType+"", commentType+"");
        OrderCommentLogEntity param = new OrderCommentLogEntity();
        param.setOrderId(orderId);
        param.setOrderType(oderType);
        param.setCommentType(commentType);
        return getByIndex(param, key);
    }

    /**
     * Serves from the Redis set when it has members, whose order is not the database order because
     * Redis sets are unordered. Otherwise it loads the rows, adds each to the set and sets a
     * lifetime of ten times CACHE_TIME. An order with no comments stores nothing, so every call
     * for it reaches the database.
     */
    @Override
    public List<OrderCommentLogEntity> getCommentList(Long orderId, Integer oderType){

        List<OrderCommentLogEntity> addressList = Lists.newArrayList();

        if (orderId == null || oderType == null) {
            return addressList;
        }

        final IRedis redis = this.getCacheClient();
        final String key = CacheUtils.genCacheKey(CACHE_ORDER_SUBKEY, orderId + "", oderType + "");
        Set<OrderCommentLogEntity> set = redis.smembersObject(key);
        if (set != null && !set.isEmpty()){
            addressList = Lists.newArrayList(set);
        }

        if (addressList.isEmpty()){
            OrderCommentLogEntity param = new OrderCommentLogEntity();
            param.setOrderId(orderId);
            param.setOrderType(oderType);

            List<OrderCommentLogEntity> lists=
                    _dao.find(param, null, null);

            if (lists != null && lists.size() > 0) {
                for (OrderCommentLogEntity entity : lists) {
                    addressList.add(entity);
                    redis.saddObject(key, entity);
                }
            }
            redis.expire(key, CACHE_TIME*10);
        }
        return addressList;
    }
}
