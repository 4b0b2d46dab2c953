package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 活动所属商品关系业务逻辑
 */
public interface IActivityGoodsJoinLinkDBLogic extends IEntityLogic<ActivityGoodsJoinLinkEntity> {

    /**
     * 根据活动ID获取活动所属商品
     * @param activityId
     * @param activityType
     * @return
     */
    List<ActivityGoodsJoinLinkEntity> getGoodsList(Long activityId, Integer activityType);

    /**
     * 商品是否已加入活动
     * @param activityId
     * @param activityType
     * @param goodsType
     * @param goodsId
     * @return
     */
    ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long activityId, Integer activityType, Integer goodsType, Long goodsId);

    /**
     * 商品加入活动
     * @param activityId
     * @param activityType
     * @param goodsType
     * @param goodsId
     * @param status
     * @return
     */
    ActivityGoodsJoinLinkEntity goodsJoinActivity(Long activityId, Integer activityType, Integer goodsType, Long goodsId, Integer status);

    /**
     * 移除商品活动
     * @param activityId
     * @param activityType
     * @param goodsType
     * @param goodsId
     */
    void delGoodsJoinActivity(Long activityId, Integer activityType, Integer goodsType, Long goodsId);

    /**
     * 移除商品活动
     * @param activityId
     * @param activityType
     */
    void delGoodsJoinActivity(Long activityId, Integer activityType);
}
