/*
 * Reads and writes house service orders, and caches single orders in Redis through the inherited
 * entity data-service base. A single order is found by corp id plus order code through a secondary
 * key, and getSubKeys builds that key from the same two fields in the same order. Paged lists are
 * sorted by book time, newest first. Counts and filtered lists can also be run as SQL that
 * SqlMapProvider builds from a Wheres object, and any failure there becomes 0 or an empty list.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.dao.IHouseServiceOrderDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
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

/**
 * 服务订单
 * */
public class HouseServiceOrderServiceImpl extends BaseEntityDataService<HouseServiceOrderEntity> implements IHouseServiceOrderService {

    protected static final Logger logger = LoggerFactory.getLogger(HouseServiceOrderServiceImpl.class);

    @Inject
    private IHouseServiceOrderDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    public static final String CACHE_PRE_KEY = "houseservice_order";
    private static final String VERSION = "hk.v1.1.9_";

    /**
     * The first placeholder takes the corp id and the second the order code.
     */
    private static final String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "_sub_%s_%s_cache";
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;


    /**
     * Names the Redis resource group used by getCacheClient.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseServiceOrderServiceImpl(){
        super(CACHE_KEY, CACHE_TIME, HouseServiceOrderEntity.class);
    }



    @Override
    protected IDao<HouseServiceOrderEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(HouseServiceOrderEntity entity) {
        // For corp id 7 and code "O1" the key arguments are 7 and "O1". getOrderByCode must pass
        // them in this same order.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY,
                new Object[]{entity.getCorpId(),entity.getCode()});
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    public HouseServiceOrderEntity getOrderByCode(Long corpId, String orderCode) {
        // A null corp id or an empty code returns null without touching the cache or the database.
        if(StringUtils.isEmpty(orderCode)||corpId==null){
            return null;
        }
        // Built the same way as in getSubKeys, so the key used for the lookup matches the one made
        // for a stored order.
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY,
                new Object[]{corpId,orderCode});

        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setCode(orderCode);
        param.setCorpId(corpId);
        HouseServiceOrderEntity entity = getByIndex(param,subkey);
        return entity;
    }

    @Override
    public long count(HouseServiceOrderEntity param) {
        // No null check; the parameter goes to the DAO as is.
        return _dao.count(param);
    }

    @Override
    public List<HouseServiceOrderEntity> findOrderList(HouseServiceOrderEntity param, Integer pageNo, Integer pageSize) {
        if(param==null){
            return Lists.newArrayList();
        }
        // Without both page arguments the first 50 rows are returned. pageNo is zero-based: pageNo
        // 2 with pageSize 20 gives from 40, size 20.
        int from = 0;
        int size = 50;
        if(pageNo!=null&& pageSize!=null){
            from = pageNo*pageSize;
            size = pageSize;
        }
        // Results are ordered by book_time, descending.
        return  _dao.find2(param," book_time desc",from,size);
    }

    @Override
    public List<HouseServiceOrderEntity> getOrderListByEshopCode(String eshopCode) {

        return null;
    }

    @Override
    public void deleteOrderByContract(Long corpId, String contractNo) {

        // A missing corp id or an empty contract number does nothing.
        if(StringUtils.isEmpty(contractNo) || corpId==null){
            return ;
        }
        _dao.deleteOrderByContract(corpId,contractNo);
    }

    @Override
    public Integer getCountBySql(Wheres wheres) {

        logger.info("getCountBySql");
        try {
            // The Wheres conditions are turned into a count statement for the order table. Any
            // exception is logged and 0 is returned, so a result of 0 can also mean the query
            // failed.
            String sql = SqlMapProvider.selectWhereCount(HouseServiceOrderEntity.class, wheres);

            return _dao.getCountBySql(sql);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return 0;
    }

    @Override
    public List<HouseServiceOrderEntity> findOrdersBySql(Wheres wheres, Integer pagefrom, Integer pageSize) {

        try {
            // pagefrom and pageSize are passed on unchanged; findOrderList multiplies its page
            // number by the page size, but this method does not. On failure an empty list is
            // returned.
            String sql = SqlMapProvider.selectWhereData(HouseServiceOrderEntity.class, wheres, pagefrom, pageSize);

            return _dao.findOrdersBySql(sql);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }


        return Lists.newArrayList();
    }


}
