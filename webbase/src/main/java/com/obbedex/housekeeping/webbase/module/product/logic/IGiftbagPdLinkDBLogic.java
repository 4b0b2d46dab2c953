/*
 * Declares data access for links between gift bags and goods, on top of the generic IEntityLogic
 * operations. It adds lookups by bag or by goods, an update of goods details across links, and a
 * cache purge.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 礼包商品关联程序
 */
public interface IGiftbagPdLinkDBLogic extends IEntityLogic<GiftbagPdLinkEntity> {

    /**
     * Purges the gift bag to goods link entries kept in the Redis cache.
     */
    void delAllCache();

    /**
     * 获取礼包的商品关联信息
     */
    List<GiftbagPdLinkEntity> getgoodsList(Long giftBagId);

    /**
     * 获取商品
     * @param giftBagId
     * @param goodsId
     * @param goodsType
     * @return
     */
    GiftbagPdLinkEntity getGoods(Long giftBagId,Long goodsId,Integer goodsType);

    /**
     * 更新关联表中的商品信息
     * @param goodsId
     * @param goodsType
     * @param goodsPriceEntity
     */
    void updateGoodsInfo(Long goodsId,Integer goodsType,GoodsPriceEntity goodsPriceEntity);

}
