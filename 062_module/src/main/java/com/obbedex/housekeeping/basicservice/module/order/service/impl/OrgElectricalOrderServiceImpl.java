/*
 * Provides lookups of electrical orders per corp on top of a cached entity data service, whose
 * base class receives the main key pattern, a one-day expiry, the DAO and one secondary key per
 * entity. getOrderByCode goes through the base getByIndex with a secondary key made from order
 * code and corp id. getOrderByOutTrade and getUserOrderList query the DAO directly. Missing
 * arguments yield null or an empty list without any query.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrgElectricalOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgElectricalOrderServiceImpl extends BaseEntityDataService<OrgElectricalOrderEntity> implements IOrgElectricalOrderService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgElectricalOrderServiceImpl.class);

    @Inject
    private IOrgElectricalOrderDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prefix on both key patterns, so changing it moves every key of this service to new names.
     */
    private static final String VERSION = "hk.v1.0.1_";

    public static final String CACHE_PRE_KEY = "corp_electrical_OrderEntity";

    /**
     * Takes the order code, then the corp id. getSubKeys and getOrderByCode fill it in that same
     * order, so both produce the same key for one order.
     */
    private static final String CACHE_SUB_KEY =  VERSION + CACHE_PRE_KEY + "_sub_%s_cache_%s";

    //hk.v1.0.1_corp_electrical_OrderEntity_cache_%s cache-key
    private static final String CACHE_KEY =  VERSION + CACHE_PRE_KEY + "_cache_%s";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    /**
     * Resource name that getCacheClient asks the injected cacheService for.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgElectricalOrderServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgElectricalOrderEntity.class);
    }

    @Override
    protected IDao<OrgElectricalOrderEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(OrgElectricalOrderEntity entity) {
        // Built exactly as in getOrderByCode, so a key derived from a stored entity equals the key
        // a lookup by code and corp id computes.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCode(), entity.getCorpId());
        return new String[]{key};
    }

    /**
     * Fetches the Redis client through CacheUtils on each call, by cacheServiceName.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public OrgElectricalOrderEntity getOrderByCode(Long corpId, String orderCode) {
        // A blank code or a null corp id returns null before any cache or database access.
        if (StringUtils.isEmpty(orderCode) || corpId == null) return null;
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, orderCode, corpId);
        OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
        param.setCorpId(corpId);
        param.setCode(orderCode);
        // getByIndex receives both the probe entity, with corp id and code set, and the matching
        // secondary key.
        OrgElectricalOrderEntity entity = getByIndex(param, subkey);
        return entity;
    }

    @Override
    public OrgElectricalOrderEntity getOrderByOutTrade(Long corpId, String outTrade) {
        if (StringUtils.isEmpty(outTrade) || corpId == null) return null;
        OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
        param.setOutTrade(outTrade);
        param.setCorpId(corpId);
        // Reads the DAO directly, bypassing the cache. Asking for up to four rows is enough to see
        // whether the outer trade number matches more than one order.
        List<OrgElectricalOrderEntity> list = this._dao.find(param, 0, 4);
        if (list == null || list.size() < 1) return null;
        // Two or more matches make Preconditions throw IllegalArgumentException instead of picking
        // one.
        Preconditions.checkArgument(list.size() < 2);
        return list.get(0);
    }

    @Override
    public List<OrgElectricalOrderEntity> getUserOrderList(Long userId, Integer userType, Integer pageNo, Integer pageSize) {
        if (userId == null || userType == null) return Lists.newArrayList();
        OrgElectricalOrderEntity param = new OrgElectricalOrderEntity();
        param.setCustomerId(userId);
        param.setCustomerType(userType);
        // Used when either paging value is null, giving the first 20 rows.
        int from = 0;
        int size = 20;
        if (pageNo != null && pageSize != null) {
            // pageNo counts from zero: pageNo 2 with pageSize 10 gives from 20, returning rows 21
            // to 30.
            from = pageNo * pageSize;
            size = pageSize;
        }

        // Newest orders come first, sorted on create_time descending.
        return this._dao.find2(param, " create_time desc ", from, size);
    }
}
