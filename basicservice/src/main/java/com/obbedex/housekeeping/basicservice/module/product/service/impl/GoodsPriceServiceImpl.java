/*
 * Manages goods price rows with the base entity cache plus a Redis set for each goods id and goods
 * type pair, holding every price row for that pair. getGoodsPriceList fills that set from the DAO
 * on a miss, and the three-argument overload filters the result by price policy in memory.
 * delFromCache clears the set after the base removal, so later reads reload. getGoodPrice skips
 * the cache and asks the DAO directly for the single row matching all given conditions.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl.GroupGoodsLinkServiceImpl;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGoodsPriceDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商品价格
 */
public class GoodsPriceServiceImpl extends BaseEntityDataService<GoodsPriceEntity> implements IGoodsPriceService {
    protected final static Logger logger = LoggerFactory.getLogger(GroupGoodsLinkServiceImpl.class);

    @Inject
    private IGoodsPriceDao _dao;


    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.5";
    public static final String CACHE_PRE_KEY = "goods_price_cache_";
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "%s";
    /**
     * Filled with goods id, then goods type. delFromCache and getGoodsPriceList build it the same
     * way, so both reach the same key; for example, goods 12 and type 1 fill it as "12" and "1".
     */
    private static final String CACHE_GoodsPrice_SUBKEY = VERSION + CACHE_PRE_KEY + "subcache_%s_%s_cache";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public GoodsPriceServiceImpl() {//缓存的key, 过期时间 秒
        super(CACHE_KEY, CACHE_TIME, GoodsPriceEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected IDao<GoodsPriceEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(GoodsPriceEntity goodsPriceEntity) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    public void delFromCache(GoodsPriceEntity goodsPriceEntity) {
        // The base removal runs first. A failure while clearing the per-goods set is only logged,
        // so callers never see it.
        super.delFromCache(goodsPriceEntity);
        try {
            IRedis cacheClient = this.getCacheClient();
            String cacheKey = CacheUtils.genCacheKey(CACHE_GoodsPrice_SUBKEY, goodsPriceEntity.getGoodsId() + "", goodsPriceEntity.getGoodsType() + "");
            cacheClient.del(cacheKey);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    @Override
    public List<GoodsPriceEntity> getGoodsPriceList(Long goodsId, Integer goodsType) {
        // Both values are needed to form the set key, so a missing one returns an empty list
        // without touching Redis.
        if (goodsId == null || goodsType == null) {
            return Lists.newArrayList();
        }
        List<GoodsPriceEntity> goodsPriceList = Lists.newArrayList();
        IRedis cacheClient = this.getCacheClient();
        String cacheKey = CacheUtils.genCacheKey(CACHE_GoodsPrice_SUBKEY, goodsId + "", goodsType + "");
        Set<GoodsPriceEntity> cacheSet = cacheClient.smembersObject(cacheKey);
        if (cacheSet != null && !cacheSet.isEmpty()) {
            goodsPriceList = Lists.newArrayList(cacheSet);
        }
        // On a miss, each row found is returned and added to the set. The expiry of ten times
        // CACHE_TIME is reset only after such a rebuild.
        if (goodsPriceList.isEmpty()) {
            GoodsPriceEntity search = new GoodsPriceEntity();
            search.setGoodsType(goodsType);
            search.setGoodsId(goodsId);
            List<GoodsPriceEntity> groupsList = this._dao.find(search, null, null);//查询结果此行无法处理分页
            if (groupsList != null && groupsList.size() > 0) {
                for (GoodsPriceEntity glinkEntity : groupsList) {
                    goodsPriceList.add(glinkEntity);
                    cacheClient.saddObject(cacheKey, glinkEntity);
                }
            }
            cacheClient.expire(cacheKey, CACHE_TIME * 10);
        }
        return goodsPriceList;
    }

    @Override
    public List<GoodsPriceEntity> getGoodsPriceList(Long goodsId, Integer goodsType, Integer pricePolicy) {
        List<GoodsPriceEntity> lists = this.getGoodsPriceList(goodsId, goodsType);
        // An empty list returns before filtering, and a null policy returns the whole list
        // unfiltered.
        if (lists == null || lists.isEmpty()) {
            return Lists.newArrayList();
        }
        if (pricePolicy == null) {
            return lists;
        }

        List<GoodsPriceEntity> priceList = Lists.newArrayList();
        for (GoodsPriceEntity price : lists) {
            // Rows are compared by int value, so policy 2 keeps only rows whose price policy is 2.
            if (price.getPricePolicy().intValue() == pricePolicy.intValue()) {
                priceList.add(price);
            }
        }
        return priceList;
    }

    /**
     * 根据多条件获取服务价格
     */
    @Override
    public GoodsPriceEntity getGoodPrice(Long goodsId, Integer goodsType, Integer pricePolicy, String specs, Integer times) {
        // specs is optional, but goods id, type, policy and times are all required; if any is
        // null, null is returned without a query.
        if (goodsId == null || goodsType == null || pricePolicy == null || times == null) {
            return null;
        }
        GoodsPriceEntity param = new GoodsPriceEntity();
        param.setGoodsId(goodsId);
        param.setGoodsType(goodsType);
        param.setPricePolicy(pricePolicy);
        // A null or empty specs leaves that field unset on the search template.
        if (StringUtils.isNotEmpty(specs)) {
            param.setSpecs(specs);
        }
        param.setTimes(times);
        List<GoodsPriceEntity> lists = null;
        try {
            lists = this._dao.find(param, 0, 3);
            if (lists == null || lists.isEmpty()) {
                return null;
            }
            // Two or more matches make checkArgument throw. The catch then logs the template and
            // the rows found and returns null, so an ambiguous match looks the same as no match.
            Preconditions.checkArgument(lists.size() < 2);
            return lists.get(0);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            logger.error("getGoodPrice:{}", JSONUtil.obj2Json(param));
            if (lists != null) {
                logger.error("getGoodPrice lists:{}", JSONUtil.obj2Json(lists));
            }
            return null;
        }
    }
}
