/*
 * Provides data access for the links between house workers and orders, combining DAO queries with
 * the cache handling inherited from BaseEntityDataService. Worker queries filter by mobile, order
 * progress, audit state and time range, with paging. Order-level lookups find all links for a
 * corp's order code or only its chief link. Fetch-cash lists and counts are built as SQL strings
 * by helper classes and run through the DAO. Writes go to the DAO first and then evict the
 * entity's cache entry; missing arguments and SQL failures mostly come back as empty lists or zero
 * rather than exceptions.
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
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderHouseWorkerLinkDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.sql.HouseWorkerOrderLinkSql;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseWorkerOrderLinkServiceImpl extends BaseEntityDataService<HouseWorkerOrderLinkEntity> implements IHouseWorkerOrderLinkService {

    protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderLinkServiceImpl.class);

    @Inject
    IOrderHouseWorkerLinkDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prefix for every cache key of this service; changing it produces different keys, so entries
     * stored under the old prefix are no longer read.
     */
    private static final String VERSION = "hk.v1.0.6_";

    public static final String CACHE_PRE_KEY = "hworder_hwlink_";

    /**
     * One %s placeholder, filled by the base class; the key and the one-day lifetime below are
     * handed to the base constructor.
     */
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "cache_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Name of the Redis group that getCacheClient resolves from the injected cache service.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public HouseWorkerOrderLinkServiceImpl(){
        super(CACHE_KEY, CACHE_TIME, HouseWorkerOrderLinkEntity.class);
    }

    @Override
    protected IDao<HouseWorkerOrderLinkEntity> getDao() {
        return this._dao;
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    /**
     * Link entities get no secondary cache keys; the lookups in this class go straight to the DAO
     * instead of through a cached index.
     */
    @Override
    protected String[] getSubKeys(HouseWorkerOrderLinkEntity orderHouseWorkerLinkEntity) {
        // NO CACHE
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * Cache errors are logged and swallowed, so a failed eviction does not undo or fail a database
     * write that has already happened in updateHouseWorkerOrder or resetFetchCashe.
     */
    @Override
    public void delFromCache(HouseWorkerOrderLinkEntity linkEntity) {
        try {
            super.delFromCache(linkEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Never returns null: a null progress, start or end time, or an empty mobile gives an empty
     * list without touching the DAO, as does a null DAO result.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrders(String houseWorkerMobile,
                                                             Integer orderProgress, Long startTime, Long endTime) {
        if (orderProgress == null || StringUtils.isEmpty(houseWorkerMobile) || startTime == null || endTime == null){
            return Lists.newArrayList();
        }

        List<HouseWorkerOrderLinkEntity> result = _dao.findWorkerOrders(houseWorkerMobile, orderProgress, startTime, endTime);

        if (result == null){
            return Lists.newArrayList();
        }

        return result;
    }

    /**
     * Same contract as the overload above, with auditState also required and the query going to
     * findWorkerOrders2.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrders(String houseWorkerMobile,
                                                             Integer orderProgress, Integer auditState,
                                                             Long startTime, Long endTime) {
        if (orderProgress == null || StringUtils.isEmpty(houseWorkerMobile) ||
                auditState == null || startTime == null || endTime == null){
            return Lists.newArrayList();
        }

        List<HouseWorkerOrderLinkEntity> result = _dao.findWorkerOrders2(houseWorkerMobile, orderProgress,auditState, startTime, endTime);

        if (result == null){
            return Lists.newArrayList();
        }

        return result;
    }

    @Override
    public Long count(HouseWorkerOrderLinkEntity entity) {
        Long count = this._dao.count(entity);
        return count;
    }

    /**
     * A null progress switches to getWorkerOrderCount2, which counts by mobile alone; the mobile
     * itself is not checked here.
     */
    @Override
    public Integer count(String houseWorkerMobile,Integer orderProgress) {
        if (orderProgress == null){
            return _dao.getWorkerOrderCount2(houseWorkerMobile);
        }
        return _dao.getWorkerOrderCount(houseWorkerMobile, orderProgress);
    }


    /**
     * Pages are zero-based: pageNo 2 with pageSize 20 gives from 40 and size 20. If either value
     * is null, the first 1000 rows are read. A null progress selects the DAO variant without a
     * progress filter.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> findWorkerOrderList(String houseWorkerMobile,
                                                                Integer orderProgress, Integer pageNo, Integer pageSize) {
        Integer from = 0;
        Integer size = 1000;
        if (pageNo != null && pageSize != null){
            from = pageNo * pageSize;
            size = pageSize;
        }
        if (orderProgress == null){
            return _dao.findWorkerOrderList2(houseWorkerMobile, from, size);
        }
        return _dao.findWorkerOrderList(houseWorkerMobile, orderProgress, from, size);
    }

    /**
     * The update runs before the eviction, so the cache is cleared only after the new row is
     * stored; the DAO's result is returned even if eviction fails.
     */
    @Override
    public boolean updateHouseWorkerOrder(HouseWorkerOrderLinkEntity order) {
        final boolean isOk = this._dao.update(order);
        this.delFromCache(order);
        return isOk;
    }

    /**
     * Uses an entity carrying only orderCode and corpId as the match template for the DAO's find.
     * Empty arguments give an empty list, but the DAO result is returned as is.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getWorkerLinkOrdersFromDB(Long corpId, String orderCode){

        if (StringUtils.isEmpty(orderCode) || corpId == null){
            return Lists.newArrayList();
        }

        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setOrderCode(orderCode);
        param.setCorpId(corpId);

        List<HouseWorkerOrderLinkEntity> alllist = _dao.find(param, null, null);

        return alllist;
    }

    /**
     * Adds no caching of its own; it reads the database exactly like getWorkerLinkOrdersFromDB.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getWorkerLinkOrders(Long corpId, String orderCode) {
        if (StringUtils.isEmpty(orderCode) || corpId == null){
            return Lists.newArrayList();
        }

        List<HouseWorkerOrderLinkEntity> alllist = getWorkerLinkOrdersFromDB(corpId, orderCode);

        return alllist;
    }

    /**
     * Returns the first link whose chief flag equals 1, in the order the DAO returns them. The
     * result is null for missing arguments, when no links exist, or when none is flagged. Null
     * links and null flags are skipped.
     */
    @Override
    public HouseWorkerOrderLinkEntity getCheifWorkerOrder(Long corpId, String orderCode) {
        if (StringUtils.isEmpty(orderCode) || corpId == null){
            return null;
        }

        List<HouseWorkerOrderLinkEntity> linksList = getWorkerLinkOrdersFromDB(corpId, orderCode);

        if (linksList == null || linksList.isEmpty())
            return null;

        for(HouseWorkerOrderLinkEntity link : linksList) {
            if (link != null) {
                if (link.getChief() != null && link.getChief().intValue() == 1) {
                    return link;
                }
            }
        }

        return null;
    }

    /**
     * Only users with an id of at least 1 are queried. Matching rows belong to that worker, have
     * the finished progress, and were completed after startTime. Any failure while building or
     * running the SQL is logged and returns an empty list.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> getCanFetchCashOrderList(HouseWorkerUserEntity user, Long startTime, Integer pageNum, Integer pageSize) {
        if (user == null || user.getId() == null || user.getId() < 1){
            return Lists.newArrayList();
        }

        try {

            // 需要进行过滤的数据：状态，订单完成时间
            Wheres wheres = Wheres.where()
                    .equal("houseWorkerId", user.getId())
                    .equal("orderProgress", Order4ProgressEnum.finished.getIndex())
                    .gt("completeWorkTime", startTime);
            String sql = HouseWorkerOrderLinkSql.genCanFetchCashOrderSql(wheres, pageNum, pageSize);


            List<HouseWorkerOrderLinkEntity> lists = _dao.findOrdersBySql(sql);

            if (lists == null || lists.size() < 1) {
                return Lists.newArrayList();
            }

            return lists;
        } catch (Exception e){
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

    /**
     * Builds a generic select over the link table from the Wheres and paging values. Exceptions
     * are logged and turned into an empty list.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> selectOrderBySql(Wheres wheres, Integer pageNo, Integer pageSize) {

        try {
            String sql = SqlMapProvider.selectWhereData(HouseWorkerOrderLinkEntity.class,wheres, pageNo, pageSize);
            return _dao.findOrdersBySql(sql);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }

    }
    /**
     * Paged list of links for the given fetch id, with SQL generated by HouseWorkerOrderLinkSql;
     * errors give an empty list.
     */
    @Override
    public List<HouseWorkerOrderLinkEntity> selectFetchOrderBySql(Wheres wheres,Long fetchId, Integer pageNo, Integer pageSize) {

        try {
            String sql = HouseWorkerOrderLinkSql.genFetchOrderListSql(wheres,fetchId, pageNo, pageSize);
            return _dao.findOrdersBySql(sql);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }

    }
    /**
     * Returns 0 on any exception, so a failure reads the same as no matching rows.
     */
    @Override
    public long getFetchOrderCountBySql(Wheres wheres, Long fetchId) {

        try {
            String sql = HouseWorkerOrderLinkSql.genFetchOrderCountList(wheres,fetchId);
            return _dao.getOrdersCountBySql(sql);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }

    }

    /**
     * A null id returns 0 without touching the database. Otherwise the returned count is whatever
     * the DAO reset reports.
     */
    @Override
    public int resetFetchCashe(Long fetchCashLogId) {
        if (fetchCashLogId == null){
            return 0;
        }
        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setUserFetchCashId(fetchCashLogId);
        // Loaded before the reset, so the rows to evict are exactly those that carried this fetch
        // id when the update ran.
        List<HouseWorkerOrderLinkEntity> links = _dao.find(param, null, null);
        int count = _dao.resetFetchCashe(fetchCashLogId);
        // The cached copies still carry the old fetch id.
        links.forEach(this::delFromCache);
        return count;
    }


    public static String genSql4OrderList(Wheres where, Long minBookTime, Long maxBookTime, Integer pageNum, Integer pageSize) throws Exception {

        Class<? extends IEntity> entityClass = HouseWorkerOrderLinkEntity.class;

        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select ");
        Table atable = entityClass.getAnnotation(Table.class);

        if (atable == null) {
            return "";
        }

        String tableName = atable.name();

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;

        List<EntityField> lists = entityMeta.getQuery();
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
        sqlBuf.append(selectsql);

        sqlBuf.append(",sT.book_time as bookTime ");

        sqlBuf.append(" from " + tableName + " as tt ");

        String joinSql = " JOIN t_order_houseservice sT on  tt.order_id = sT.id ";
        sqlBuf.append(joinSql);

        // Book-time bounds are appended to the JOIN condition as strict comparisons and only when
        // above 1000. For example, a minBookTime of 500 adds no lower bound.
        if (minBookTime != null && minBookTime > 1000){
            sqlBuf.append(" and sT.book_time>" + minBookTime + " ");
        }
        if (maxBookTime != null && maxBookTime > 1000){
            sqlBuf.append(" and sT.book_time<" + maxBookTime + " ");
        }

        // The Wheres object renders its where and order fragments against the entity's query
        // fields, prefixed with the tt alias.
        String wheresql = where.validateWhere(lists, "tt");
        String ordersql = where.validateOrder(lists, true, "tt");

        sqlBuf.append(wheresql);

        // With no explicit ordering, rows come back by book time, earliest first.
        if (StringUtils.isNotEmpty(ordersql)){
            sqlBuf.append(ordersql);
        } else {
            sqlBuf.append(" order by sT.book_time asc ");
        }

        // A pageSize without pageNum means the first page, and a pageNum without pageSize means no
        // limit. For example, pageNum 3 with pageSize 10 appends limit 30, 10.
        Integer pageNo = pageNum;

        if (pageSize != null && pageNum == null){
            pageNo = 0;
        }

        // 分页限制
        if (pageNo != null && pageSize != null) {
            int offset = pageNo * pageSize;
            int size = pageSize;
            sqlBuf.append(" limit " + offset + ", " + size);
        }
        // The full generated SQL is logged at info level on every call.
        logger.info(sqlBuf.toString());
        return sqlBuf.toString();

    }
}
