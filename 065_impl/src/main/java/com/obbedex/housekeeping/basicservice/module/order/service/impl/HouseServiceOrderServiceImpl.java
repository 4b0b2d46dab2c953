/*
 * Persists and caches house-service orders through a base cached data service, and builds raw SQL
 * for counting and paging orders joined to their contracts. The base class receives a key pattern,
 * a one-day lifetime and the entity class. getSubKeys and getOrderByCode build the same per-corp,
 * per-code sub key, so index lookups and evictions hit one entry. Both SQL builders share one
 * shape: the table name comes from the entity's JPA Table annotation and the query fields from
 * entity metadata. They add a left join to t_contract_info, the caller's conditions on alias tt,
 * and a contract-state filter. The SQL runners log any failure and return 0 or an empty list.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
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
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseServiceOrderServiceImpl extends BaseEntityDataService<HouseServiceOrderEntity> implements IHouseServiceOrderService {

    protected final static Logger logger = LoggerFactory.getLogger(HouseServiceOrderServiceImpl.class);

    @Inject
    private IHouseServiceOrderDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    public static final String CACHE_PRE_KEY="houseservice_order";

    private static final String VERSION = "hk.v1.0.5_";
    private final static String CACHE_SUB_KEY = VERSION + CACHE_PRE_KEY + "_sub_%s_%s_cache";//缓存的子key corpId, code
    private final static String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_cache_%s";//缓存的key
    /**
     * Lifetime passed to the base class for cached orders, one day expressed in seconds.
     */
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS;

    //缓存客户端服务名称
    private final String cacheServiceName = "core_cache_group_entity_0";

    /**
     * Hands the key pattern, lifetime and entity class to the base service, which drives caching
     * for every entity read through it.
     */
    @Inject
    public HouseServiceOrderServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, HouseServiceOrderEntity.class);
    }

    @Override
    protected IDao<HouseServiceOrderEntity> getDao() {
        // The base class performs its loads and writes through this injected DAO.
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(HouseServiceOrderEntity entity) {
        // Must stay identical in format and argument order to the key built in getOrderByCode, or
        // cached index lookups and evictions will miss each other.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCorpId(), entity.getCode());
        return new String[]{key};
    }

    /**
     * Resolves the Redis client from the injected named-resource service using the fixed group
     * name above.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void updateToDb(HouseServiceOrderEntity orderEntity) {
        if (orderEntity==null){
            return ;
        }
        //更新前清空这两个字段
        orderEntity.setOrgType(null);
        orderEntity.setOrgId(null);
        this._dao.update((HouseServiceOrderEntity)orderEntity);
        // Evicts only after the database write succeeds, so the next read reloads fresh data; if
        // update throws, the cached copy stays.
        this.delFromCache(orderEntity);
    }

    @Override
    public HouseServiceOrderEntity getOrderByCode(Long corpId, String orderCode) {
        // A null corp or an empty or null code returns null without touching the cache or the
        // database.
        if(StringUtils.isEmpty(orderCode)||corpId==null){
            return null;
        }
        String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, corpId, orderCode);
        HouseServiceOrderEntity param = new HouseServiceOrderEntity();
        param.setCode(orderCode);
        param.setCorpId(corpId);
        // The probe entity carries only corpId and code, which getByIndex uses as the lookup
        // index, with subkey as its cache slot.
        HouseServiceOrderEntity entity = this.getByIndex(param, subkey);
        return entity;
    }

    @Override
    public long count(HouseServiceOrderEntity param) {
        // Counts directly in the database with no caching.
        return this._dao.count(param);
    }

    @Override
    public List<HouseServiceOrderEntity> findOrderList(HouseServiceOrderEntity param, Integer pageNo, Integer pageSize) {
        if(param==null){
            return Lists.newArrayList();
        }
        // Without both paging values this returns the first 50 rows; pageNo is zero-based, so
        // pageNo 2 with pageSize 20 gives from 40, size 20.
        int from = 0;
        int size = 50;
        if (pageNo != null && pageSize != null) {
            from = pageNo * pageSize;
            size = pageSize;
        }
        // Newest booking first.
        return this._dao.find2(param, " book_time desc", from, size);
    }

    @Override
    public List<HouseServiceOrderEntity> getOrderListByEshopCode(String eshopCode) {
        return null;
    }

    @Override
    public void deleteOrderByContract(Long corpId, String contractNo) {
        if (StringUtils.isEmpty(contractNo) || corpId==null) {
            return ;
        }
        _dao.deleteOrderByContract(corpId, contractNo);
    }

    @Override
    public Integer getCountBySql(Wheres wheres) {
        try {
            String sql = genOrderCountSql(wheres);
            // Any exception from building or running the SQL is logged and reported as 0, so
            // callers cannot tell a failure from an empty result.
            return _dao.getCountBySql(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }

    @Override
    public List<HouseServiceOrderEntity> findOrdersBySql(Wheres wheres, Integer pagefrom,
                                                   Integer pageSize) {
        try {
            String sql = genSelSql4Order(wheres, pagefrom, pageSize);
            // Failures are logged and turned into an empty list, the same as a query with no
            // matches.
            return _dao.findOrdersBySql(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Lists.newArrayList();
    }

    @Override
    public void updateAddressLatLng(Long addressId, Long lat, Long lng) {
        // A null id or coordinate makes this a no-op.
        if (addressId==null||lat==null||lng==null){
            return ;
        }
        this._dao.updateAddressLatLng(addressId, lat, lng);
    }

    public String  genOrderCountSql(Wheres wheres){
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;

        javax.persistence.Table atable = (javax.persistence.Table) entityClass.getAnnotation( javax.persistence.Table.class );

        String tableName = atable.name();

        // Metadata comes from the shared SqlMapProvider registry, while genSelSql4Order builds its
        // own EntityMetaSet.
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair( entityClass );

        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity "
                + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        List<EntityField> lists = entityMeta.getQuery();

        StringBuffer sqlBuf=new StringBuffer();

        //-----------------支持合同过滤---------------------------------------------------
        String joinSql = " LEFT JOIN t_contract_info cT on  tt.contract_no = cT.code and cT.corp_id=tt.corp_id";
        sqlBuf.append(joinSql);


        // Only fields listed in the entity's query metadata are accepted, each qualified with the
        // tt alias.
        String wheresql = wheres.validateWhere( lists, "tt" );
        sqlBuf.append(wheresql);

        // The appended condition starts with "and", so it relies on validateWhere having opened a
        // WHERE clause. Null covers orders whose left join found no contract, so only those and
        // orders under an executing contract are counted. The outer query then wraps this in a
        // subquery to count rows.
        sqlBuf.append( " and (cT.contract_state="+ ContractStateEnum.execute.getIndex()+" or cT.contract_state is null )");

        //-----------------支持合同过滤---------------------------------------------------

        String sql = "select count(1) as count from ("+ "select 1 from " + tableName +" as tt " + sqlBuf.toString()+") a";

        return sql;
    }
    public String genSelSql4Order(Wheres where, Integer pageNum, Integer pageSize) throws Exception {
        Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
        StringBuffer sql = new StringBuffer();
        sql.append("select");

        javax.persistence.Table atable = (javax.persistence.Table) entityClass
                .getAnnotation(javax.persistence.Table.class);
        // Without a Table annotation an empty string is returned, and findOrdersBySql passes it on
        // as is.
        if (atable == null)
            return "";
        String tableName = atable.name();

        EntityMetaSet entityMetaSet = new EntityMetaSet();
        entityMetaSet.add(entityClass);

        Pair<IEntityMeta<?>, IEntityHelper> metaPair = entityMetaSet
                .getMetaPair(entityClass);

        Preconditions.checkArgument(metaPair != null,
                "Can't find the meta for the Entity " + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;

        List<EntityField> lists = entityMeta.getQuery();

        // Column list for the select, qualified with the tt alias.
        String selectsql = SqlMapProvider.getSelectSql(lists, "tt");

        sql.append(selectsql);

        sql.append(" from " + tableName + " as tt ");

        //-----------------支持合同过滤---------------------------------------------------
        String joinSql = " LEFT JOIN t_contract_info cT on  tt.contract_no = cT.code and cT.corp_id=tt.corp_id";
        sql.append(joinSql);

        String wheresql = where.validateWhere( lists, "tt" );

        // Built here but appended after the contract filter, because ORDER BY must follow every
        // WHERE condition.
        String ordersql = where.validateOrder( lists, true, "tt" );

        sql.append(wheresql);

        // Same contract-state filter as the count query, so page contents and totals agree.
        sql.append( " and (cT.contract_state="+ ContractStateEnum.execute.getIndex()+" or cT.contract_state is null )");

        //-----------------支持合同过滤---------------------------------------------------

        sql.append(ordersql);

        Integer pageNo = pageNum;
        // A page size without a page number means the first page. A page number without a size
        // adds no limit at all.
        if (pageSize != null && pageNum == null) {
            pageNo = 0;
        }

        if (pageNo != null && pageSize != null) {
            int offset = pageNo * pageSize;
            int size = pageSize;
            // Zero-based page in offset, count form: pageNum 3 with pageSize 10 gives "limit 30,
            // 10".
            sql.append(" limit " + offset + ", " + size);
        }

        return sql.toString();
    }
}
