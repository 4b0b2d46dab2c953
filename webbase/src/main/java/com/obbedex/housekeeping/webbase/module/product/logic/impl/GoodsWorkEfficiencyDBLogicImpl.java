/*
 * Reads and deletes work-efficiency rows of a goods item, filtered by goods id, goods type and
 * price policy, with an in-memory Guava cache in front of the list query. The cache loader returns
 * null, so a cache get never fills an entry by itself; getWorkEfficiencyListFromCache instead
 * queries the database on a miss and puts non-empty results in by hand. Entries expire one day
 * after their last access and delCache drops them all at once. delWorkEfficiencyByGoods only
 * changes the database, so lists cached for that goods stay until delCache or expiry.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsWorkEfficiencyDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGoodsWorkEfficiencyMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoodsWorkEfficiencyDBLogicImpl extends MapperDao<GoodsWorkEfficiencyEntity> implements IGoodsWorkEfficiencyDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(GoodsWorkEfficiencyDBLogicImpl.class);

    @Inject
    IGoodsWorkEfficiencyMapper _dao;


    /**
     * Held per instance, keyed by the string built in getWorkEfficiencyListFromCache.
     */
    LoadingCache<String, List<GoodsWorkEfficiencyEntity>> _goodsWorkListCache = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.DAYS).build(new GoodsEfficiencyCacheLoader());

    @Inject
    public GoodsWorkEfficiencyDBLogicImpl(IGoodsWorkEfficiencyMapper mapper) {
        super(mapper, GoodsWorkEfficiencyEntity.class);
    }

    @Override
    public long delWorkEfficiencyByGoods(Long goodsId, Integer goodsType) {
        if (goodsId == null || goodsType == null) {
            return 0;
        }
        try {
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            // Returns the row count from the mapper, or 0 when an argument is null or the delete
            // fails.
            return _dao.deleteWhere(GoodsWorkEfficiencyEntity.class, wheres);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    @Override
    public void delCache() {
        try {
            _goodsWorkListCache.invalidateAll();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public List<GoodsWorkEfficiencyEntity> getWorkEfficiencyList(Long goodsId, Integer goodsType, Integer pricePolicy) {
        if (goodsId == null || goodsType == null) {
            return null;
        }
        try {
            // pricePolicy is not null-checked here, unlike the cached variant, and goes into the
            // condition as given; rows come back in ascending minGoodsValue order.
            Wheres wheres = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType)
                    .equal("pricePolicy", pricePolicy).orderAsc("minGoodsValue");
            return findWhere(GoodsWorkEfficiencyEntity.class, wheres, null, null);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public List<GoodsWorkEfficiencyEntity> getWorkEfficiencyListFromCache(Long goodsId, Integer goodsType, Integer pricePolicy) {
        if (goodsId == null || goodsType == null || pricePolicy == null) {
            return null;
        }
        // The leading empty string makes + concatenate rather than add the numbers: goodsId 12,
        // goodsType 3, pricePolicy 1 give the key "1231".
        String key = "" + goodsId + goodsType + pricePolicy;
        try {

            List<GoodsWorkEfficiencyEntity> lists = _goodsWorkListCache.get(key);
            // A cached empty list is not returned; it falls through to the database like a miss.
            if (lists != null && lists.size() > 0) {
                return lists;
            }
        } catch (Exception e) {
            // the loader yields nothing, so a miss falls through to the database
        }
        try {
            List<GoodsWorkEfficiencyEntity> lists = getWorkEfficiencyList(goodsId, goodsType, pricePolicy);
            if (lists != null && lists.size() > 0) {
                // Only non-empty results are cached, so a goods with no rows queries the database
                // on every call, and its empty list or null is returned as is.
                _goodsWorkListCache.put(key, lists);
            }
            return lists;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public GoodsWorkEfficiencyEntity getWorkEfficiency(Long goodsId, Integer goodsType, Integer pricePolicy, Integer minValue) {


        // minValue must equal minGoodsValue exactly; no range lookup is done.
        if (goodsId == null || goodsType == null || pricePolicy == null || minValue == null) {
            return null;
        }
        try {
            GoodsWorkEfficiencyEntity param = new GoodsWorkEfficiencyEntity();
            param.setGoodsId(goodsId);
            param.setGoodsType(goodsType);
            param.setPricePolicy(pricePolicy);
            param.setMinGoodsValue(minValue);
            List<GoodsWorkEfficiencyEntity> lists = _dao.find(param, null, 0, 3);
            if (lists == null || lists.size() < 1) {
                return null;
            }
            // Two or more matches make checkArgument throw; the catch logs it and returns null, as
            // for no match.
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Guava treats a null from load as an error, so get throws InvalidCacheLoadException instead
     * of storing anything.
     */
    private static  class GoodsEfficiencyCacheLoader extends CacheLoader<String, List<GoodsWorkEfficiencyEntity>> {
        public GoodsEfficiencyCacheLoader() {
        }

        @Override
        public List<GoodsWorkEfficiencyEntity> load(String key) throws Exception {
            return null;
        }
    }

}
