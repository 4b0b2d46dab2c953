/*
 * Declares app-side operations on promotional activities, keyed by goods id plus goods type or by
 * activity id plus type, covering lookups, per-user purchase eligibility and rewards tied to an
 * order line.
 */
package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityJoinGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityRewardGoodsVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.List;

public interface IActivity4AppLogic {

    ActivityInfoEntity isGoodsJoinActivity(Long goodsId, Integer goodsType);

    /**
     * Takes the same goods id and type pair as isGoodsJoinActivity and also returns the activity
     * entity.
     */
    ActivityInfoEntity getActivityInfo(Long goodsId, Integer goodsType);

    /**
     * 获取限购活动信息（可能len为0:已经结束）
     * @param activityId
     * @param goodsType
     * @param corpId
     * @return
     */
    LimitBuyActivityEntity getLimitBuyActivityInfo(Long activityId, Integer goodsType, Long corpId);

    /**
     * The join and reward lists are both selected by activity id together with activity type.
     */
    List<ActivityJoinGoodsVO> getJoinGoodsList(Long activityId, Integer activityType);

    List<ActivityRewardGoodsVO> getRewardGoodsList(Long activityId, Integer activityType);

    /**
     * Returns a plain boolean, so callers get no reason when a user may not buy.
     */
    boolean userCanBuyGoodsByLimitBuy(OrgUserEntity orgUserEntity, Long goodsId, Integer goodsType, Long activityId);

    /**
     * 活动奖励
     * @param orgUser
     * @param activityInfo
     * @param order
     * @param order4ProductLinkEntity
     * @return
     */
    Integer activityReward(OrgUserEntity orgUser, ActivityInfoEntity activityInfo, OrgElectricalOrderEntity order, OrderProductLinkEntity order4ProductLinkEntity);
}
