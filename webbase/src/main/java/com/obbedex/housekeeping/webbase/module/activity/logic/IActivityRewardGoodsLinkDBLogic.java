package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 活动礼品关系业务逻辑
 */
public interface IActivityRewardGoodsLinkDBLogic extends IEntityLogic<ActivityRewardGoodsLinkEntity> {

    /**
     * 获取商品
     * @param activityId
     * @param activityType
     * @return
     */
    List<ActivityRewardGoodsLinkEntity> getGoodsList(Long activityId, Integer activityType);

    /**
     * 获取商品
     * @param activityId
     * @param activityType
     * @param shopId
     * @param goodsType
     * @return
     */
    ActivityRewardGoodsLinkEntity getGoods(Long activityId, Integer activityType, Long shopId, Integer goodsType);

    /**
     * 获取商品数量
     * @param activityId
     * @param activityType
     * @return
     */
    long getGoodsCount(Long activityId, Integer activityType);

    /**
     * 获取商品
     * @param shopId
     * @param goodsType
     * @param goodsId
     * @param activityType
     * @return
     */
    List<ActivityRewardGoodsLinkEntity> getGoodsListByGoods(Long shopId, Integer goodsType, Integer goodsId, Integer activityType);
}
