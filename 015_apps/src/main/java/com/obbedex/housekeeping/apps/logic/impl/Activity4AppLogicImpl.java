/*
 * Serves app-side promotion activities: it finds a buy-give or full-give activity by id and type,
 * decides whether it is open from its state and time window, and lists the goods that join an
 * activity and the goods it rewards. It also turns a qualifying e-shop order into reward records
 * and coupon grants. activityReward is the entry point for rewards: it locks on the order code,
 * then passes control by activity subclass to realizeBuyGiveActivity or realizeFullGiveActivity.
 * Each of those writes one reward log per coupon link and hands it to rewardCoupon. Only coupon
 * rewards are granted, and several methods log exceptions and return null or an empty list instead
 * of throwing.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityJoinGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityRewardGoodsVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IFullGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IUserRewardLog4ActivityService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动 app 逻辑模型
 */
public class Activity4AppLogicImpl implements IActivity4AppLogic {
    private static final Logger logger = LoggerFactory.getLogger(Activity4AppLogicImpl.class);

    // 赠送配置服务
    @Inject
    IBuyGiveActivityService _buyGiveActivityService;
    /**
     * Full-give lookups. isGoodsJoinActivity asks this service only after the buy-give service
     * finds nothing for the goods.
     */
    @Inject
    IFullGiveActivityService _fullGiveActivityService;

    //参与活动商品关联服务
    @Inject
    IActivityGoodsJoinLinkService _joinGoodsLinkService;

    // 活动满赠品
    @Inject
    IActiveGiveGoodsLinkService _rewardGoodsLinkService;

    // 产品服务
    @Inject
    IProductService _productService;

    // 用户活动奖励记录
    @Inject
    IUserRewardLog4ActivityService _userRewardLog4ActivityServce;

    // 优惠券服务
    @Inject
    IOrgCouponService _orgCouponService;
    /**
     * Grants the coupons themselves in rewardCoupon, reporting the reason for a failure through an
     * ObjMsgResponse.
     */
    @Inject
    IUserCouponService _userCouponService;

    /**
     * Supplies the monitor objects, looked up by key string, that activityReward and rewardCoupon
     * synchronize on.
     */
    @Inject
    IGlobalService _globalService;

    //region 工具
    /**
     * 活动是否开启
     *
     * @param aInfo：活动信息
     */
    public static boolean isActivityOpen(ActivityInfoEntity aInfo) {
        // An activity counts as open only when nstate equals 1 and the current time lies inside
        // its start/end window. A null activity or a null state is treated as closed.
        if (aInfo == null) {
            return false;
        }
        if (aInfo.getNstate() == null) {
            return false;
        }
        long timeNow = System.currentTimeMillis();
        // A start or end time that is null or at most 1000 counts as unset, so that bound is
        // skipped. For example, startTime 0 with a future endTime and nstate 1 is open, while a
        // startTime an hour ahead of now is closed.
        if (aInfo.getStartTime() != null && aInfo.getStartTime() > 1000 && aInfo.getStartTime() > timeNow) {
            return false;
        }
        if (aInfo.getEndTime() != null && aInfo.getEndTime() > 1000 && aInfo.getEndTime() < timeNow) {
            return false;
        }

        // The time window alone is not enough: any state value other than 1 means closed even
        // inside the window.
        if (aInfo.getNstate() == 1) {
            return true;
        }
        return false;
    }

    //endregion

    /**
     * 获取活动信息
     *
     * @param activityId
     * @param activityType
     */
    @Override
    public ActivityInfoEntity getActivityInfo(Long activityId, Integer activityType) {

        // Missing id or type yields null rather than an exception, so callers only need a null
        // check.
        if (activityId == null || activityType == null) {
            return null;
        }
        try {
            // Only the buy-give and full-give type indexes are recognised; any other type returns
            // null. A service exception is logged and also becomes null.
            if (activityType == ActivityTypeEnum.buygive.getIndex()) {
                return (ActivityInfoEntity) _buyGiveActivityService.get(activityId);
            } else if (activityType == ActivityTypeEnum.fullgive.getIndex()) {
                return (ActivityInfoEntity) _fullGiveActivityService.get(activityId);
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /***
     * 商品是否参与活动
     * @param goodsId：商品Id
     * @param goodsType:商品类别
     * @return 返回对应的活动信息
     */
    @Override
    public ActivityInfoEntity isGoodsJoinActivity(Long goodsId, Integer goodsType) {
        if (goodsType == null || goodsId == null) {
            return null;
        }
        try {
            // 优先买赠
            ActivityInfoEntity goodsActivityInfo = _buyGiveActivityService.getActiveByBuyGoods(goodsId, goodsType);
            // Full-give is tried only when no buy-give activity exists for the goods. A buy-give
            // activity that exists but is closed therefore yields null, even if an open full-give
            // activity covers the same goods.
            if (goodsActivityInfo == null) {
                goodsActivityInfo = _fullGiveActivityService.isGoodsJoinActivity(goodsId, goodsType);
            }
            // The result is returned only if it is open. Closed activities and exceptions both end
            // in the null at the bottom.
            if (isActivityOpen(goodsActivityInfo)) {
                return goodsActivityInfo;
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);

        }
        return null;
    }

    /**
     * 获取活动参与对应列表
     *
     * @param activityId   活动id
     * @param activityType 活动类别
     * @return 商品列表
     */
    @Override
    public List<ActivityJoinGoodsVO> getJoinGoodsList(Long activityId, Integer activityType) {

        // Reuses getActivityInfo and isActivityOpen, so an unknown type, a failed lookup or a
        // closed activity all give an empty list.
        ActivityInfoEntity aInfo = getActivityInfo(activityId, activityType);
        if (aInfo == null) {
            return Lists.newArrayList();
        }
        // 活动关闭
        if (!isActivityOpen(aInfo)){
            return Lists.newArrayList();
        }

        List<ActivityJoinGoodsVO> goodsList = Lists.newArrayList();

        // 买赠
        if (aInfo instanceof BuyGiveActivityEntity) {
            // A buy-give activity names its single purchased goods on the entity itself, so the
            // join link table is not consulted for it.
            BuyGiveActivityEntity bai = (BuyGiveActivityEntity) aInfo;
            GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(bai.getBuyGoodsId(), bai.getBuyGoodsType());
            // When that one goods record is missing, the whole result is an empty list.
            if (goodsInfo == null) {
                logger.error("商品 {} {} 为null", bai.getBuyGoodsId(), bai.getBuyGoodsType());
                return Lists.newArrayList();
            }
            ActivityJoinGoodsVO vo = new ActivityJoinGoodsVO();
            vo.copyGoodsInfo(goodsInfo);
            goodsList.add(vo);
            return goodsList;
        } else {
            // 其余关联表
            List<ActivityGoodsJoinLinkEntity> lists = _joinGoodsLinkService.getJoinGoodsList(activityId, activityType);
            // There is no try block in this method, so an exception from the link or product
            // service reaches the caller, unlike in getRewardGoodsList.
            if (lists == null || lists.isEmpty()) {
                return Lists.newArrayList();
            }
            for (ActivityGoodsJoinLinkEntity linkEntity : lists) {
                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(linkEntity.getGoodsId(), linkEntity.getGoodsType());
                // Goods that cannot be found are logged and skipped, so the list may be shorter
                // than the link table.
                if (goodsInfo == null) {
                    logger.error("商品2 {} {} 为null", linkEntity.getGoodsId(), linkEntity.getGoodsType());
                    continue;
                }
                ActivityJoinGoodsVO vo = new ActivityJoinGoodsVO();
                vo.copyGoodsInfo(goodsInfo);
                goodsList.add(vo);
            }
            return goodsList;
        }
    }

    /**
     * 获取活动对应活动物品列表
     *
     * @param activityId   活动id
     * @param activityType 活动类别
     * @return 商品列表
     */
    @Override
    public List<ActivityRewardGoodsVO> getRewardGoodsList(Long activityId, Integer activityType) {

        // Reward goods come from the reward link table for both activity types, unlike the join
        // goods, where buy-give is handled specially.
        ActivityInfoEntity aInfo = getActivityInfo(activityId, activityType);
        if (aInfo == null) {
            return Lists.newArrayList();
        }
        // 活动关闭
        if (!isActivityOpen(aInfo)){
            return Lists.newArrayList();
        }
        try {
            List<ActivityRewardGoodsLinkEntity> lists = _rewardGoodsLinkService.getGiveGoodsList(activityId, activityType);
            if (lists == null || lists.isEmpty()) {
                return Lists.newArrayList();
            }
            List<ActivityRewardGoodsVO> goodsList = Lists.newArrayList();

            for (ActivityRewardGoodsLinkEntity linkEntity : lists) {
                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(linkEntity.getGiveGoodsId(), linkEntity.getGiveGoodsType());
                // Missing goods are skipped. Any exception discards the partial list and returns
                // an empty one.
                if (goodsInfo == null) {
                    logger.error("商品 {} {} 为null", linkEntity.getGiveGoodsId(), linkEntity.getGiveGoodsType());
                    continue;
                }
                ActivityRewardGoodsVO vo = new ActivityRewardGoodsVO();
                vo.copyGoodsInfo(goodsInfo);
                goodsList.add(vo);
            }
            return goodsList;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return Lists.newArrayList();
        }
    }

    //region 活动参与处理
    void realizeBuyGiveActivity(ActivityInfoEntity activityInfo, OrderProductLinkEntity op, OrgElectricalOrderEntity orgEshopOrder, OrgUserEntity orgUser) {
        // All four inputs and the wealth-do type must be present; otherwise nothing is rewarded
        // and no log is written.
        if (op == null || op.getUserWealthDoType() == null || orgEshopOrder == null || orgUser == null) {
            return;
        }
        // Only order lines of the buy wealth-do type qualify for a buy-give reward.
        if (op.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()) {
            return;
        }
        // A null or non-positive quantity is rejected before it is compared with the activity
        // threshold.
        if (op.getCount() == null || op.getCount() < 1) {
            return;
        }
        logger.info("RealizeBuyGiveActivity");

        // The caller picks this method by an instanceof check on BuyGiveActivityEntity, which is
        // what makes this cast hold.
        BuyGiveActivityEntity buyGiveActivity = (BuyGiveActivityEntity) activityInfo;
        if (buyGiveActivity == null) {
            return;
        }
        // The purchased quantity must reach buyCount. For example, a count of 3 with buyCount 2
        // qualifies, and the reward amount still comes from the link's giveCount, not from how
        // many multiples of 2 were bought.
        if (op.getCount() < buyGiveActivity.getBuyCount()) {
            return;
        }
        // An activity with no reward links is logged as misconfigured and rewards nothing.
        List<ActivityRewardGoodsLinkEntity> goodsLinkList = _rewardGoodsLinkService.getGiveGoodsList(buyGiveActivity.getId(), ActivityTypeEnum.buygive.getIndex());
        if (goodsLinkList == null || goodsLinkList.size() < 1) {
            logger.error("活动{} id:{} 没有赠送产品", buyGiveActivity.getTitle(), buyGiveActivity.getId());
            return;
        }
        try {
            // The try wraps the whole loop, so an exception on one link stops the links after it,
            // while logs already saved stay saved.
            for (ActivityRewardGoodsLinkEntity goodslink : goodsLinkList) {
                // Non-coupon reward goods are only warned about; only coupons get a log and a
                // grant.
                if (goodslink.getGiveGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
                    logger.warn("用户 {} 参与的活动 {} {} 奖励的物品 () {}，目前只支持优惠券"
                            , orgUser.getId(), UserTypeEnum.getUserType(orgUser), goodslink.getActiveId(), goodslink.getActivityType()
                            , goodslink.getGiveGoodsId(), goodslink.getGiveGoodsType());
                    continue;
                }

                // One reward log per coupon link, tied to this order as an e-shop source and
                // copying the link's goods fields.
                UserRewardLog4ActiveEntity rewardLog = new UserRewardLog4ActiveEntity();
                rewardLog.setCorpId(orgUser.getCorpId());
                rewardLog.setUserId(orgUser.getId());
                // The user type is derived from the user object, as in the full-give path.
                rewardLog.setUserType(UserTypeEnum.getUserType(orgUser));
                rewardLog.setActiveId(buyGiveActivity.getId());
                rewardLog.setActivityType(ActivityTypeEnum.buygive.getIndex());
                rewardLog.setFromType(0);
                rewardLog.setFromOwnerId(orgEshopOrder.getId());
                rewardLog.setFromOwneType(OrderTypeEnum.eshop.getIndex());
                rewardLog.setGoodsId(goodslink.getGiveGoodsId());
                rewardLog.setGoodsType(goodslink.getGiveGoodsType());
                rewardLog.setGoodsCount(goodslink.getGiveCount());
                rewardLog.setGoodsPricePolicy(goodslink.getGoodsPricePolicy());
                rewardLog.setGoodsPerunit(goodslink.getGoodsPerunit());
                rewardLog.setGoodsSpecs(goodslink.getGoodsSpecs());
                rewardLog.setGoodsValue(goodslink.getGoodsValue());

                // The buy-give log records the order line's price and payment, whereas the
                // full-give path records zero for both.
                rewardLog.setGoodsPrice(op.getPrice());
                rewardLog.setGoodsPayment(op.getPayment());
                rewardLog.setRewardTime(System.currentTimeMillis());
                // The log is persisted before the coupon is given, so a failed grant still leaves
                // a saved log. The saved entity returned by add is the one passed on.
                rewardLog = (UserRewardLog4ActiveEntity) _userRewardLog4ActivityServce.add(rewardLog);

                rewardCoupon(rewardLog, buyGiveActivity);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Rewards the whole order rather than one line, so no order product is needed; only the
     * order's actual payment matters.
     */
    void realizeFullGiveActivity(ActivityInfoEntity activityInfo, OrgElectricalOrderEntity orgEshopOrder, OrgUserEntity orgUser) {
        if (orgEshopOrder == null || orgUser == null || activityInfo == null) {
            return;
        }
        logger.info("realizeFullActivity");

        // Like the buy-give path, this relies on activityReward having dispatched by instanceof
        // FullGiveActivityEntity.
        FullGiveActivityEntity giveActivity = (FullGiveActivityEntity) activityInfo;
        if (giveActivity == null) {
            return;
        }
        if (giveActivity.getMinMoney() == null) {
            return;
        }
        if (orgEshopOrder.getActualPayment() == null) {
            return;
        }

        // A WeChat user whose isTest flag equals 1 qualifies whatever the order amount.
        boolean isMeet = false;
        if (orgUser instanceof OrgUser4WechatEntity) {
            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
            if (wechatUser.getIsTest() != null && wechatUser.getIsTest() == 1) {
                isMeet = true;
            }
        }
        // minMoney is scaled by 100 to compare with actualPayment, which is held in hundredths.
        // For example, minMoney 50 becomes 5000, so a payment of 4999 fails and 5000 qualifies.
        long minMoney = giveActivity.getMinMoney() * 100;

        if (orgEshopOrder.getActualPayment() >= minMoney) {
            isMeet = true;
        }
        if (!isMeet) {
            return;
        }

        // Dividing by 100 reports the threshold back in whole units, e.g. 5000 is logged as 50.
        logger.info("满送活动；用户:{}:{} 订单满:{} ", orgUser.getId(), orgUser.getUserName(), (minMoney / 100));

        // The reward links are fetched by the activity id and the full-give type index; with none
        // configured the method logs and returns.
        List<ActivityRewardGoodsLinkEntity> goodsLinkList = _rewardGoodsLinkService.getGiveGoodsList(activityInfo.getId(), ActivityTypeEnum.fullgive.getIndex());
        if (goodsLinkList == null || goodsLinkList.size() < 1) {
            logger.error("活动{} id:{} 没有赠送产品", giveActivity.getTitle(), giveActivity.getId());
            return;
        }
        try {
            // As in the buy-give loop, an exception ends the remaining links, and non-coupon links
            // are skipped with a warning.
            for (ActivityRewardGoodsLinkEntity goodslink : goodsLinkList) {
                if (goodslink.getGiveGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
                    logger.warn("用户 {} 参与的活动2 {} {} 奖励的物品 () {}，目前只支持优惠券"
                            , orgUser.getId(), UserTypeEnum.getUserType(orgUser), goodslink.getActiveId(), goodslink.getActivityType()
                            , goodslink.getGiveGoodsId(), goodslink.getGiveGoodsType());
                    continue;
                }

                UserRewardLog4ActiveEntity rewardLog = new UserRewardLog4ActiveEntity();
                rewardLog.setCorpId(orgUser.getCorpId());
                rewardLog.setUserId(orgUser.getId());
                rewardLog.setUserType(UserTypeEnum.getUserType(orgUser));
                rewardLog.setActiveId(giveActivity.getId());
                rewardLog.setActivityType(ActivityTypeEnum.fullgive.getIndex());
                rewardLog.setFromType(0);
                rewardLog.setFromOwnerId(orgEshopOrder.getId());
                rewardLog.setFromOwneType(OrderTypeEnum.eshop.getIndex());
                rewardLog.setGoodsId(goodslink.getGiveGoodsId());
                rewardLog.setGoodsType(goodslink.getGiveGoodsType());
                rewardLog.setGoodsCount(goodslink.getGiveCount());
                rewardLog.setGoodsPricePolicy(goodslink.getGoodsPricePolicy());
                rewardLog.setGoodsPerunit(goodslink.getGoodsPerunit());
                rewardLog.setGoodsSpecs(goodslink.getGoodsSpecs());
                rewardLog.setGoodsValue(goodslink.getGoodsValue());

                // A full-give reward has no single order line, so price and payment are stored as
                // zero.
                rewardLog.setGoodsPrice(0);
                rewardLog.setGoodsPayment(0L);
                rewardLog.setRewardTime(System.currentTimeMillis());
                // The log is saved first and the saved entity is then used for the coupon grant.
                rewardLog = (UserRewardLog4ActiveEntity) _userRewardLog4ActivityServce.add(rewardLog);

                rewardCoupon(rewardLog, giveActivity);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Grants the coupon named by a saved reward log. Logs without a coupon goods type are ignored,
     * so callers may pass any log.
     */
    void rewardCoupon(UserRewardLog4ActiveEntity rewardLog, ActivityInfoEntity activityInfo) {
        if (rewardLog == null || activityInfo == null) {
            return;
        }
        // Only coupon goods types go on to the lock and the grant.
        if (rewardLog.getGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
            return;
        }
        // The lock key joins goods id and goods type with no separator, e.g. goods id 12 and type
        // 3 give "couponReward_123". Grants of the same coupon then run one at a time whenever
        // getLockObj returns the same object for the same key.
        synchronized (_globalService.getLockObj("couponReward_" + rewardLog.getGoodsId() + "" + rewardLog.getGoodsType())) {

            // 判断优惠券是否存在
            OrgCouponEntity orgCoupon = (OrgCouponEntity) _orgCouponService.get(rewardLog.getGoodsId());
            // A missing coupon definition is logged with the activity and coupon ids.
            if (orgCoupon == null) {
                logger.error("活动{} {} 优惠券{} {}不存在", activityInfo.getId(), rewardLog.getActivityType(), rewardLog.getGoodsId(), rewardLog.getGoodsType());
            }

            // 赠与
            ObjMsgResponse msg = new ObjMsgResponse();
            // Gives goodsCount copies of the coupon to the user in the log. The service reports
            // the failure reason through msg.
            UserCouponEntity userCoupon = _userCouponService.giveUserCoupon(
                    rewardLog.getUserId(), rewardLog.getUserType(), rewardLog.getGoodsId(), rewardLog.getGoodsCount(), msg);
            // A failed grant is only logged: the reward log stays and nothing is retried or
            // returned to the caller.
            if (userCoupon == null) {
                logger.error("用户{} {} 奖励结果: 失败; 活动: {} {} 优惠券:{} {} - 原因:{}"
                        , rewardLog.getUserId(), rewardLog.getUserType(), activityInfo.getId(), rewardLog.getActivityType()
                        , rewardLog.getGoodsId(), rewardLog.getGoodsType(), msg.getMsg());
            }
        }
    }

    //endregion

    /**
     * 1:根据活动信息，生成相应的活动奖励。
     *
     * @param orgUser：      发起活动的用户。
     * @param activityInfo：活动的详细信息
     * @param orgEshopOrder: 商城的订单
     * @param op:订单对应的商品
     */
    @Override
    public Integer activityReward(OrgUserEntity orgUser, ActivityInfoEntity activityInfo,
                                  OrgElectricalOrderEntity orgEshopOrder, OrderProductLinkEntity op) {
        // Any missing argument ends the call at once and records no reward.
        if (orgUser == null || activityInfo == null || orgEshopOrder == null || op == null) {
            return null;
        }
        // The work is synchronized on the object returned for "activie_" plus the order code. When
        // that object is shared per code, two reward calls for the same order cannot run at once.
        try {
            // 按订单加锁处理
            synchronized (_globalService.getLockObj("activie_" + orgEshopOrder.getCode())) {
                // The activity subclass chooses the path. The buy-give path checks the order line,
                // the full-give path the order total, and any other subclass rewards nothing.
                if (activityInfo instanceof BuyGiveActivityEntity) {
                    realizeBuyGiveActivity(activityInfo, op, orgEshopOrder, orgUser);
                } else if (activityInfo instanceof FullGiveActivityEntity) {
                    realizeFullGiveActivity(activityInfo, orgEshopOrder, orgUser);
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        // Every path returns null, so the result carries no success signal; failures show only in
        // the log.
        return null;
    }

}
