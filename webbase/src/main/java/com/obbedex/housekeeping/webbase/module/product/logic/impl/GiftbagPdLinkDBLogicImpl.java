/*
 * Reads and updates the rows linking gift bags to goods through the generic MapperDao, and purges
 * the matching Redis cache entries. Lookups build a GiftbagPdLinkEntity holding the filter fields
 * and pass it to find, and getGoods also demands at most one match. updateGoodsInfo rewrites specs
 * and unit on the links for one goods item and price policy, then calls delAllCache so cached
 * links are dropped after the write. Errors in the purge and the update are logged, not thrown.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagPdLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IGiftbagPdLinkMapper;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftbagPdLinkDBLogicImpl  extends MapperDao<GiftbagPdLinkEntity> implements IGiftbagPdLinkDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(GiftbagPdLinkDBLogicImpl.class);

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Name of the Redis group that getCacheClient resolves; the gift bag info logic's delAllCache
     * uses the same literal.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public GiftbagPdLinkDBLogicImpl(IGiftbagPdLinkMapper mapper) {
        super(mapper, GiftbagPdLinkEntity.class);
    }

    /**
     * Resolves the Redis client by group name through CacheUtils on every call, so no client is
     * kept in a field.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


    /**
     * 删除商品信息时,需要删除缓存信息
     */
    @Override
    public void delAllCache() {
        // Any failure, from getting the client to deleting a key, is logged and swallowed; keys
        // after a failing one stay in the cache.
        try {
            IRedis redis = getCacheClient();
            // The leading and trailing wildcards match keys that contain this text anywhere.
            Set<String> kyes = redis.keys("*giftbag_pd_link_cache_*");
            for (String key : kyes) {
                logger.info("delAllCache giftbag_pd_link_cache key:{}",key);
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 获取礼包的商品关联信息
     * @param giftBagId
     * @return
     */
    @Override
    public List<GiftbagPdLinkEntity> getgoodsList(Long giftBagId) {
        // A null bag id yields a new empty list rather than null, so callers can iterate the
        // result directly.
        if(giftBagId == null){
            return Lists.newArrayList();
        }
        GiftbagPdLinkEntity param = new GiftbagPdLinkEntity();
        param.setGiftBagId(giftBagId);
        return this.find(param,null,null,null);
    }

    /**
     * 获取商品
     *
     * @param giftBagId
     * @param goodsId
     * @param goodsType
     * @return
     */
    @Override
    public GiftbagPdLinkEntity getGoods(Long giftBagId,Long goodsId,Integer goodsType) {
        // A null in any of the three key parts returns null before querying.
        if(giftBagId == null || goodsId == null || goodsType == null){
            return null;
        }
        GiftbagPdLinkEntity param = new GiftbagPdLinkEntity();
        param.setGiftBagId(giftBagId);
        param.setGoodsId(goodsId);
        param.setGoodsType(goodsType);

        // 0 and 3 are passed as find's last two arguments; a null or empty result means the link
        // does not exist.
        List<GiftbagPdLinkEntity> lists = this.find(param,null,0,3);
        if(lists == null || lists.size() < 1){
            return null;
        }

        // A second matching row makes checkArgument throw IllegalArgumentException, so one bag,
        // goods id and goods type must map to a single link.
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    /**
     * 更新关联表中的商品信息
     * @param goodsId
     * @param goodsType
     * @param goodsPriceEntity
     */
    @Override
    public void updateGoodsInfo(Long goodsId, Integer goodsType, GoodsPriceEntity goodsPriceEntity) {
        // A missing key part or price policy logs an error and returns without touching any row or
        // the cache.
        if (goodsId == null || goodsType == null || goodsPriceEntity == null || goodsPriceEntity.getPricePolicy() == null) {
            logger.error("updateGoodsInfo error");
            return;
        }
        try {
            // A null or empty specs on the price entity is written as the empty string.
            String newSpecs = "";
            if (StringUtils.isNotEmpty(goodsPriceEntity.getSpecs())) {
                newSpecs = goodsPriceEntity.getSpecs();
            }

            // This entity carries the new column values, specs and perunit, while the Wheres
            // selects the rows. Every link for that goods id, type and price policy changes,
            // across all gift bags.
            GiftbagPdLinkEntity param = new GiftbagPdLinkEntity();
            param.setSpecs(newSpecs);
            param.setPerunit(goodsPriceEntity.getPerunit());

            Wheres wheres = Wheres.where()
                    .equal("goodsId", goodsId)
                    .equal("goodsType", goodsType)
                    .equal("pricePolicy", goodsPriceEntity.getPricePolicy());
            // 1.当存在重复的service时,调整性质太过于差异,暂时不做处理,都更新
            // 2.更新的服务过程中暂时不更新stockNum
            this.update2(param, wheres);

            // The purge runs only after update2 returns; if update2 throws, the catch skips it and
            // the cached links keep their old values.
            this.delAllCache();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers get no signal that the update
            // failed.
            logger.error(e.getMessage(), e);
        }
    }
}
