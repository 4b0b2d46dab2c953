package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 买赠活动数据操作
 */
public interface IBuyGiveActivityDBLogic extends IEntityLogic<BuyGiveActivityEntity> {

    /**
     * 获取活动
     * @param shopId
     * @param type
     * @param goodsCode
     * @return
     */
    BuyGiveActivityEntity getActivity(Long shopId, Integer type, String goodsCode);

    /**
     * 获取活动
     * @param shopId
     * @param type
     * @return
     */
    BuyGiveActivityEntity getActivityByGoods(Long shopId, Integer type);

    /**
     * 获取满购商品数量
     * @param shopId
     * @param buyGoodsId
     * @return
     */
    long getBuyGoodsCount(Long shopId, Integer buyGoodsId);
}
