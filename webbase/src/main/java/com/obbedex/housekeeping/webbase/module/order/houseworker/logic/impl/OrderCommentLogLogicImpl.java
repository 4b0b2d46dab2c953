/*
 * Looks up order comment log rows by order id, order type and comment type, with an optional
 * in-memory Guava cache whose entries expire one hour after being written. The four-argument
 * getComment builds a cache key and tries the cache first. On a miss or any cache error it falls
 * back to the three-argument getComment, which queries the injected mapper, and the result is
 * cached only when it is non-null. getCommentList queries by order id and order type alone and
 * always returns a list, never null.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IOrderCommentLogMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderCommentLogLogicImpl extends MapperDao<OrderCommentLogEntity> implements IOrderCommentLogLogic {

    @Inject
    public OrderCommentLogLogicImpl(IOrderCommentLogMapper mapper) {
        super(mapper, OrderCommentLogEntity.class);
    }

    protected static final Logger logger = LoggerFactory.getLogger(OrderCommentLogLogicImpl.class);

    @Inject
    IOrderCommentLogMapper _dao;

    /**
     * Shared by all calls on this instance; keys come from getComment's concatenated ids, and
     * entries appear only through the put after a database hit.
     */
    LoadingCache<String, OrderCommentLogEntity> _logCache = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.HOURS)
            .build(new OrderCommentLogCacheLoader());

    // Entries are only filled by explicit puts; the loader never loads anything.
    private static class OrderCommentLogCacheLoader extends CacheLoader<String, OrderCommentLogEntity> {
        public OrderCommentLogCacheLoader() {
        }

        @Override
        public OrderCommentLogEntity load(String key) throws Exception {
            // Guava treats a null from load as an exception, so a cache miss in getComment lands
            // in its empty catch and falls through to the database query.
            return null;
        }
    }

    @Override
    public OrderCommentLogEntity getComment(Long orderId, Integer oderType, Integer commentType, boolean fromCache) {
        if (orderId == null || oderType == null || commentType == null) {
            return null;
        }
        // Concatenates the three ids as decimal text with no separator; for example, orderId 12,
        // type 3 and comment type 1 give "1231".
        String key = "" + orderId + "" + oderType + commentType;
        try {
            if (fromCache) {
                OrderCommentLogEntity info = _logCache.get(key);//本地缓存
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception ex) {
        }

        try {
            // Any exception here, including the single-row check below, is printed and turned into
            // a null result.
            OrderCommentLogEntity info = getComment(orderId, oderType, commentType);
            // A null result is not cached, so later calls for the same key query the database
            // again.
            if (info == null) {
                return info;
            }
            _logCache.put(key, info);
            return info;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public OrderCommentLogEntity getComment(Long orderId, Integer orderType, Integer commentType) {
        if (orderId == null || orderType == null || commentType == null) {
            return null;
        }
        OrderCommentLogEntity param = new OrderCommentLogEntity();
        param.setOrderId(orderId);
        param.setOrderType(orderType);
        param.setCommentType(commentType);

        // The example row carries only the three ids, so it filters on order id, order type and
        // comment type together.
        List<OrderCommentLogEntity> loglist = _dao.find(param, null, 0, 3);
        if (loglist == null || loglist.size() < 1) {
            return null;
        }
        // Throws IllegalArgumentException when more than one row matches, so a caller gets either
        // no row or exactly one.
        Preconditions.checkArgument(loglist.size() < 2);
        return loglist.get(0);
    }

    @Override
    public List<OrderCommentLogEntity> getCommentList(Long orderId, Integer orderType) {
        if (orderId == null || orderType == null) {
            return Lists.newArrayList();
        }
        OrderCommentLogEntity param = new OrderCommentLogEntity();
        param.setOrderId(orderId);
        param.setOrderType(orderType);

        // Uses the same find arguments as getComment, but the example row has no comment type, so
        // rows of every comment type for the order can match.
        List<OrderCommentLogEntity> loglist = _dao.find(param, null, 0, 3);
        if (loglist == null) {
            return Lists.newArrayList();
        }
        return loglist;
    }
}
