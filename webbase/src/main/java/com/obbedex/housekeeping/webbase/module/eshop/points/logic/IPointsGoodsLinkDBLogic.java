package com.obbedex.housekeeping.webbase.module.eshop.points.logic;

import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 积分商品业务接口
 */
public interface IPointsGoodsLinkDBLogic extends IEntityLogic<PointsGoodsLinkEntity> {

    /**
     * 获取业务积分商品
     *
     * @param orgId
     * @param orgType
     * @param goodsId
     * @param goodsType
     * @return
     */
    PointsGoodsLinkEntity getPointGoods(Long orgId, Integer orgType, Long goodsId, Integer goodsType);

    /**
     * 获取某件商品参与活动的数量
     *
     * @param goodsId
     * @param goodsType
     * @return
     */
    long getGoodsCount(Long goodsId, Integer goodsType);
}
