/*
 * Declares the data-access contract for buy-give activity goods links, adding two activity-scoped
 * lookups to the generic entity logic.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActiveGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IBuyGiveActiveGoodsLinkDBLogic extends IEntityLogic<BuyGiveActiveGoodsLinkEntity>
{
    /**
     * The implementation returns an empty list, not null, for a null activity id.
     */
    List<BuyGiveActiveGoodsLinkEntity> getGoodsList(Long activityId);

    BuyGiveActiveGoodsLinkEntity getGoods(Long activityId, Long goodsId, Integer goodsType);
}
