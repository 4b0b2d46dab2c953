package com.obbedex.housekeeping.apps.logic;

import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityJoinGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityRewardGoodsVO;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

import java.util.List;

/**
 * 活动接口
 */
public interface IActivity4AppLogic {
    /**
     * 是否参加过活动
     *
     * @param goodsId
     * @param tenantId
     * @return
     */
    ActivityInfoEntity isGoodsJoinActivity(Long goodsId, Integer tenantId);

    /**
     * 获取活动信息
     *
     * @param activityId
     * @param tenantId
     * @return
     */
    ActivityInfoEntity getActivityInfo(Long activityId, Integer tenantId);


    /**
     * 活动参与的商品列表
     *
     * @param activityId
     * @param tenantId
     * @return
     */
    List<ActivityJoinGoodsVO> getJoinGoodsList(Long activityId, Integer tenantId);

    /**
     * 活动奖励的商品列表
     *
     * @param activityId
     * @param tenantId
     * @return
     */
    List<ActivityRewardGoodsVO> getRewardGoodsList(Long activityId, Integer tenantId);


    /**
     * 参与活动后的奖励处理
     *
     * @param orgUser
     * @param activityInfo
     * @param order
     * @param orderProductLink
     * @return
     */
    Integer activityReward(OrgUserEntity orgUser, ActivityInfoEntity activityInfo, OrgElectricalOrderEntity order
            , OrderProductLinkEntity orderProductLink);
}
