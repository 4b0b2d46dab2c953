/*
 * Declares lookups over links between an activity and the goods it gives. They cover all links of
 * one activity, the single link matching both activity and goods keys, and, from the goods side, a
 * count and a paged list of the links that name that goods, on top of the generic operations of
 * IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.ActiveGiveGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IActiveGiveGoodsLinkDBLogic extends IEntityLogic<ActiveGiveGoodsLinkEntity> {

    List<ActiveGiveGoodsLinkEntity> getGoodsList(Long activityId, Integer activityType);

    ActiveGiveGoodsLinkEntity getGoods(Long activityId, Integer activityType,
                                       Long goodsId, Integer goodsType);

    /**
     * 产品有几个活动关联
     */
    long getGoodsCount(Long goodsId, Integer goodsType);

    /**
     * 某个产品关联的所有有活动
     */
    List<ActiveGiveGoodsLinkEntity> getGoodsListByGoods(Long goodsId, Integer goodsType,
                                                        Integer pageNo, Integer pageSize);
}
