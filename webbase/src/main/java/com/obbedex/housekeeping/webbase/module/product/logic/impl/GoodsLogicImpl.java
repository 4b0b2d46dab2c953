/*
 * Gives one entry point for goods of four types: org products, services, gift bags and coupons,
 * each stored through its own logic. getGoods maps goodsType to that logic, loads the record by id
 * and keeps it in an in-memory Guava cache keyed by id followed by type. changeGoodsState reloads
 * the record bypassing that cache and writes the new nstatus through the matching logic. It then
 * clears the global service cache and the local entry. delGoodsCache empties the whole local
 * cache.
 */
package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoodsLogicImpl implements IGoodsLogic {
    protected static final Logger logger = LoggerFactory.getLogger(GoodsLogicImpl.class);

    @Inject
    IOrgProductLogic _orgProductLogic;
    @Inject
    IOrgPdServiceLogic _orgPdServiceLogic;
    @Inject
    IGiftbagProductInfoDBLogic _giftbagInfoLogic;
    @Inject
    IGroupInfoLogic _groupLogic;
    @Inject
    IGroupGoodsLinkLogic _groupGoodsLogic;
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    @Inject
    protected IGlobalService _globalService;



    /**
     * Its load returns null for every key, so the cache never fills entries on its own: Guava's
     * get throws on a miss, and only the put in getGoods adds entries.
     */
    private static class GoodsCacheLoader extends CacheLoader<String, GoodsInfoEntity> {
        public GoodsCacheLoader() {

        }

        @Override
        public GoodsInfoEntity load(String key) throws Exception {
            return null;
        }
    }

    /**
     * Entries expire one hour after their last read or write; the cache lives in this instance's
     * memory only.
     */
    LoadingCache<String, GoodsInfoEntity> _goodsCacheMap = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS)
            .build(new GoodsCacheLoader());

    @Inject
    public GoodsLogicImpl() {
    }


    /**
     * 删除商品的缓存
     */
    @Override
    public void delGoodsCache() {
        // Clears every local entry; Redis and the global service cache are not touched here.
        _goodsCacheMap.invalidateAll();
    }

    /**
     * 获取商品信息,存在缓存机制
     * @param goodsType
     * @param goodsId
     * @param fromCache
     * @return
     */
    @Override
    public GoodsInfoEntity getGoods(Integer goodsType, Long goodsId, boolean fromCache) {
        if(goodsType == null || goodsId == null){
            return null;
        }

        // For goods id 42 and type 1 the key is "421"; changeGoodsState builds the same string to
        // invalidate the entry.
        String key = goodsId + "" + goodsType;
        GoodsInfoEntity info = null;

        try{
            // On a miss, the null-returning loader makes get throw; the empty catch turns that
            // into a fall-through to the per-type lookup below.
            if(fromCache){
                info = _goodsCacheMap.get(key);
                if(info != null){
                    return info;
                }
            }
        }catch (Exception e){
        }

        try{
            // A type outside the four handled indexes leaves info null, so null is returned and
            // nothing is cached.
            if(goodsType == GoodsTypeEnum.orgProduct.getIndex()){
                info = _orgProductLogic.get(goodsId);
            }else if(goodsType == GoodsTypeEnum.service.getIndex()){
                info = _orgPdServiceLogic.get(goodsId);
            }else if(goodsType == GoodsTypeEnum.giftbag.getIndex()){
                info = _giftbagInfoLogic.get(goodsId);
            }else if(goodsType == GoodsTypeEnum.coupon.getIndex()){
                info = _orgCouponLogic.get(goodsId);
            }

            // Only non-null results are stored, and they are stored even when fromCache is false,
            // so a forced reload also refreshes the cache.
            if(info != null){
                _goodsCacheMap.put(key,info);
            }
            return info;
        }catch (Exception e){
            // Lookup errors are logged and reported as null, the same as a missing record.
            logger.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 能否删除商品
     * @param goodsType
     * @param goodsId
     * @param msg
     * @return
     */
    @Override
    public boolean canDeleteGoods(Integer goodsType, Long goodsId, MsgResponse msg) {
        return false;
    }

    /**
     * Sets the shelf state (nstatus) of one goods item and drops its cached copies.
     */
    @Override
    public void changeGoodsState(Integer goodsType, Long goodsId, Integer nstatus) {
        // Passing false forces a fresh read, so the update starts from stored values rather than
        // from a cached copy up to an hour old.
        GoodsInfoEntity info = getGoods(goodsType, goodsId, false);
        // Unknown goods, or an unhandled type, change nothing and clear no cache.
        if (info == null) {
            return;
        }
        info.setNstatus(nstatus);
        // The runtime class of the loaded record picks which logic writes it back, mirroring the
        // type dispatch in getGoods.
        if (info instanceof OrgProductEntity) {
            _orgProductLogic.update((OrgProductEntity) info);
        } else if (info instanceof OrgPdServiceEntity) {
            _orgPdServiceLogic.update((OrgPdServiceEntity) info);
        } else if (info instanceof GiftbagProductInfoEntity) {
            _giftbagInfoLogic.update((GiftbagProductInfoEntity) info);
        } else if (info instanceof OrgCouponEntity) {
            _orgCouponLogic.update((OrgCouponEntity) info);
        }
        // Both caches are cleared after the write so later reads load the new state; the local key
        // is built the same way as in getGoods.
        _globalService.cleanCache(info);
        _goodsCacheMap.invalidate(goodsId + "" + goodsType);
    }
}
