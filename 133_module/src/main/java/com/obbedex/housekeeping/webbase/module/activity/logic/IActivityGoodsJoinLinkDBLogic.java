/*
 * Declares storage operations for links that tie a goods item and a count to an activity of a
 * given type. They list an activity's links, find one goods item's link for an activity type, join
 * goods to an activity, and delete links either per goods item or per activity.
 */
package com.obbedex.housekeeping.webbase.module.activity.logic;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IActivityGoodsJoinLinkDBLogic extends IEntityLogic<ActivityGoodsJoinLinkEntity> {
    List<ActivityGoodsJoinLinkEntity> getGoodsList(Long activiyId, Integer activityType);

    ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long id,Integer goodsType, Integer activityType);

    ActivityGoodsJoinLinkEntity goodsJoinActivity(Long goodsId, Integer goodsType, Integer goodsCount,Long activiyId, Integer activityType);

    void delGoodsJoinActivity(Long id,Integer goodsType, Integer activityType);

    void delGoodsJoinActivity(Long activiyId, Integer activityType);
}
