/*
 * Stores the links between gift bags and goods. Single links are cached through the base entity
 * service, and a Redis set holds every link for each gift bag. getGoodsFromCache reads that set
 * and, when it is missing or empty, rebuilds it from the DAO and sets its expiry. delFromCache
 * drops the whole set for the link's gift bag before the base removal, so the next read reloads
 * from the database. Both paths reach Redis through getCacheClient.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGiftbagPdLinkDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftbagPdLinkDBServiceImpl extends BaseEntityDataService<GiftbagPdLinkEntity> implements IGiftbagPdLinkDBService {
    protected final static Logger logger = LoggerFactory.getLogger(GiftbagPdLinkDBServiceImpl.class);
    @Inject
    private IGiftbagPdLinkDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1";
    public static final String CACHE_PRE_KEY =                  "giftbag_pd_link_cache_";
    /**
     * These keys join VERSION and CACHE_PRE_KEY with no separator, so CACHE_KEY is
     * "hk.v1.0.1giftbag_pd_link_cache_%s"; getPreKey returns only the unprefixed part.
     */
    private static final String CACHE_KEY =                     VERSION+CACHE_PRE_KEY+"%s";
    private static final String CACHE_GIFT_GOODS_SUBKEY =       VERSION+CACHE_PRE_KEY + "subcache_%s_%s_%s_cache";
    public static final String CACHE_GIFTBAG_GOODS_KEY =      VERSION+CACHE_PRE_KEY + "_goodsCache_%s_cache";

    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public GiftbagPdLinkDBServiceImpl() {//缓存的key, 过期时间 秒
        super(CACHE_KEY, CACHE_TIME, GiftbagPdLinkEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected IDao<GiftbagPdLinkEntity> getDao() {
        return this._dao;
    }
    @Override
    protected String[] getSubKeys(GiftbagPdLinkEntity eo) {//下边一句话是生成缓存key,需要从东西中取出去构造，否则无法redis区分不同的对象
        // The three placeholders take the gift bag id, goods id and goods type in that order. For
        // example, bag 5, goods 12 and type 1 fill them as "5", "12" and "1", and a null id
        // becomes the text "null".
        return new String[]{CacheUtils.genCacheKey(CACHE_GIFT_GOODS_SUBKEY, eo.getGiftBagId() + "", eo.getGoodsId() + "", eo.getGoodsType() + "")};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    public void delFromCache(GiftbagPdLinkEntity eo){
        // The per-bag set is cleared first. Any Redis error there is logged and swallowed inside
        // cleanGroupCache, so the base removal below still runs.
        cleanGroupCache(eo.getGiftBagId());
        super.delFromCache(eo);
    }
    private void cleanGroupCache(Long giftbagId) {
        // A link with no gift bag id has no group set to clear.
        if(giftbagId==null){
            return;
        }
        try{
            IRedis cacheClient = this.getCacheClient();
            String cacheKey = CacheUtils.genCacheKey(CACHE_GIFTBAG_GOODS_KEY,giftbagId+"");
            cacheClient.del(cacheKey);
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
        }
    }


    //根据套餐id缓存获取套餐的商品信息
    @Override
    public List<GiftbagPdLinkEntity> getGoodsFromCache(Long giftBagId){
        if(giftBagId==null){
            return Lists.newArrayList();
        }
        List<GiftbagPdLinkEntity> goodsList = Lists.newArrayList();
        IRedis cacheClient = this.getCacheClient();
        String cacheKey = CacheUtils.genCacheKey(CACHE_GIFTBAG_GOODS_KEY,giftBagId);
        // On a cache hit, the list follows the set's iteration order, which need not match the
        // database order.
        Set<GiftbagPdLinkEntity> cacheSet = cacheClient.smembersObject(cacheKey);
        if(cacheSet != null && !cacheSet.isEmpty()) {
            goodsList = Lists.newArrayList(cacheSet);
        }
        if (goodsList.isEmpty()) {
            GiftbagPdLinkEntity search = new GiftbagPdLinkEntity();
            search.setGiftBagId(giftBagId);
            // On a miss, every link for the bag is both added to the returned list and added to
            // the set, one by one.
            List<GiftbagPdLinkEntity> groupsList = this._dao.find2(search, null, null, null);//查询结果此行无法处理分页
            if (groupsList != null && groupsList.size() > 0) {
                for (GiftbagPdLinkEntity glinkEntity: groupsList){
                    goodsList.add(glinkEntity);
                    cacheClient.saddObject(cacheKey, glinkEntity);
                }
            }
            // Expiry is seven times CACHE_TIME. It is reset only when the set was rebuilt, not on
            // cache hits.
            cacheClient.expire(cacheKey, CACHE_TIME * 7);
        }
        return goodsList;
    }
}
