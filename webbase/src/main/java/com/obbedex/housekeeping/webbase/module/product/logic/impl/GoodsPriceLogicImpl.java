/*
 * Reads, replaces and deletes the price rows of a goods item, matched by goods id and goods type,
 * using the inherited MapperDao queries plus the injected mapper for batch saves, and clears price
 * keys from Redis. saveGoodsPriceList does a full replace: deletePrice first removes every
 * service-type row of the item, cleaning each row's cache through the global service, and then the
 * new rows are stamped with the item's id and the service type and saved together. getGoodPrice
 * expects a single row per goods, type, policy, specs and times combination. delAllCache,
 * delGoodsPrice and getGoodPrice log their errors and return an empty result instead of throwing.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGoodsPriceMapper;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoodsPriceLogicImpl extends MapperDao<GoodsPriceEntity> implements IGoodsPriceLogic {


    protected static final Logger logger = LoggerFactory.getLogger(GoodsPriceLogicImpl.class);

    @Inject
    IGoodsPriceMapper _dao;

    @Inject
    IGlobalService _globalService;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Group name handed to CacheUtils to pick the Redis client; getCacheClient resolves it again
     * on each call.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public void delAllCache() {
        try {
            IRedis redis = getCacheClient();
            // The pattern matches any key containing goods_price_cache_, and the keys are deleted
            // one at a time; because the loop sits inside the try, an error on one key stops the
            // remaining deletions and is only logged.
            Set<String> keyList = redis.keys("*goods_price_cache_*");
            if (keyList == null) {
                return;
            }
            for (String key : keyList) {
                redis.del(key);
                logger.info("GoodsPriceLogicImpl key del:{}", key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * MapperDao gets the mapper and entity class for its generic find, delete and findWhere calls;
     * within this class the field-injected _dao is used only for savelist.
     */
    @Inject
    public GoodsPriceLogicImpl(IGoodsPriceMapper brandMapper) {
        super(brandMapper, GoodsPriceEntity.class);
    }


    @Override
    public List<GoodsPriceEntity> getGoodsPriceList(Long goodsId, Integer goodsType) {
        // Missing arguments give a new empty list rather than null.
        if (goodsId == null || goodsType == null) {
            return Lists.newArrayList();
        }
        Wheres priceWhere = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
        return findWhere(GoodsPriceEntity.class, priceWhere, null, null);
    }


    @Override
    public long delGoodsPrice(Long goodsId, Integer goodsType) {
        if (goodsId == null || goodsType == null) {
            return 0L;
        }
        try {
            Wheres priceWhere = Wheres.where().equal("goodsId", goodsId).equal("goodsType", goodsType);
            // Returns the count from deleteWhere; a failure also returns 0, so 0 does not tell
            // "nothing matched" apart from an error.
            return deleteWhere(GoodsPriceEntity.class, priceWhere);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0L;
        }
    }

    /**
     * Only rows typed as service are removed, the same type saveGoodsPriceList stamps on new rows;
     * ids below 1 are skipped as not yet stored.
     */
    private void deletePrice(OrgPdServiceEntity orgGoods) {
        if (orgGoods == null || orgGoods.getId() == null || orgGoods.getId() < 1) {
            return;
        }
        List<GoodsPriceEntity> lists = getGoodsPriceList(orgGoods.getId(), GoodsTypeEnum.service.getIndex());
        if (lists == null) {
            return;
        }
        // The lock makes concurrent clean-and-delete loops on this instance run one after another,
        // but the list is read before the lock, so two callers can fetch and delete the same rows.
        synchronized (this) {
            for (GoodsPriceEntity price : lists) {
                _globalService.cleanCache(price);
                this.delete(price);
            }
        }
    }

    @Override
    public long saveGoodsPriceList(OrgPdServiceEntity orgGoods, List<GoodsPriceEntity> pirceList) {
        if (orgGoods == null || pirceList == null || pirceList.size() < 1) {
            return 0L;
        }
        // Without a stored id (null or below 1) nothing is deleted or saved.
        if (orgGoods.getId() == null || orgGoods.getId() < 1) {
            return 0L;
        }
        // Old rows go first; if savelist then throws, the deletion is not undone here.
        deletePrice(orgGoods);
        // The caller's entities are changed in place: whatever goodsId or goodsType they carried
        // is overwritten, so a row built for item 7 is saved under orgGoods' id.
        for (GoodsPriceEntity price : pirceList) {
            price.setGoodsId(orgGoods.getId());
            price.setGoodsType(GoodsTypeEnum.service.getIndex());
        }

        return _dao.savelist(pirceList);
    }

    @Override
    public GoodsPriceEntity getGoodPrice(Long goodsId, Integer goodsType, Integer pricePolicy,
                                         String specs, Integer times) {
        // specs is the only filter allowed to be null; it is put on the query entity as given.
        if (goodsId == null || goodsType == null || pricePolicy == null || times == null) {
            return null;
        }
        GoodsPriceEntity param = new GoodsPriceEntity();
        param.setGoodsId(goodsId);
        param.setGoodsType(goodsType);
        param.setSpecs(specs);
        param.setPricePolicy(pricePolicy);
        param.setTimes(times);
        try {
            List<GoodsPriceEntity> priceList = find(param, null, 0, 3);
            if (priceList == null || priceList.size() < 1) {
                return null;
            }
            // Two or more matches make checkArgument throw IllegalArgumentException, which the
            // catch below logs along with the query entity as JSON and turns into null.
            Preconditions.checkArgument(priceList.size() < 2);
            return priceList.get(0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.error("GoodsPriceEntity:{}", JSONUtil.obj2Json(param));
            return null;
        }

    }


}
