/*
 * Resolves shop promotions for app-facing code and grants their rewards. Buy-give and full-give
 * activities are loaded by type through their own services and checked with isActivityOpen. Their
 * joining or reward goods are then turned into view objects through the product service. After an
 * order, activityReward dispatches on the activity's runtime class to realizeBuyGiveActivity or
 * realizeFullGiveActivity, which save a reward log for each coupon link and then call rewardCoupon
 * to hand that coupon to the user. Limit-buy activities are looked up per goods, and the user's
 * purchase count in the activity window is compared with the limit. Failures are mostly logged and
 * turned into null, an empty list or a permissive answer instead of being thrown.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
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
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActivityGoodsJoinLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IFullGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.ILimitBuyActivityService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IUserRewardLog4ActivityService;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activity4AppLogicImpl implements IActivity4AppLogic {

	private static final Logger logger = LoggerFactory.getLogger(Activity4AppLogicImpl.class);
	

	@Inject
	IBuyGiveActivityService _buyGiveActivityService ;
	@Inject
	IFullGiveActivityService _fullGiveActivityService ;
	
	@Inject
	IActivityGoodsJoinLinkService _joinGoodsLinkService;
	
	@Inject
	IActiveGiveGoodsLinkService _rewardGoodsLinkService ;
	
	@Inject
	ILimitBuyActivityService _limitBuyActivityService ;

	@Inject
	IProductService _productService ;

	/**
	 * Stores one reward log per granted reward goods; the entity returned by its add call is what
	 * rewardCoupon receives.
	 */
	@Inject
	IUserRewardLog4ActivityService _userRewardLog4ActivityServce;
	
	@Inject
	IOrgCouponService _orgCouponService;
	
	@Inject
	IUserCouponService _userCouponService;
	
	/**
	 * Supplies lock objects by string key; used to serialize reward handling per order code and
	 * coupon grants per coupon.
	 */
	@Inject
	IGlobalService _globalService;
	
	@Inject
	protected IUserDoLogsService  _doLogService;
	
	/**
	 * Counts a user's purchases of a goods within a time window, for the limit-buy check.
	 */
	@Inject
	IOrderProductLinkService _orderProductLinkService ;
	

	
	/**
	 * Decides whether an activity is running at nowTime, or at the current clock when nowTime is
	 * null. A start or end time that is null or at most 1000 counts as unset and does not bound
	 * the window; for example, a start of 0 passes the start check, and only the end time can then
	 * close the activity. A null activity or null state is closed, and only state 1 is open,
	 * tested after the time window.
	 */
	public static boolean isActivityOpen(ActivityInfoEntity aInfo, Long nowTime) {
		if (aInfo == null) {
			return false;
		}
		if (aInfo.getNstate() == null) {
			return false;
		}
		long timeNow = System.currentTimeMillis();
		if (nowTime != null) {
			timeNow = nowTime;
		}

		// 如果还没开始则不显示
		if (aInfo.getStartTime() != null && aInfo.getStartTime() > 1000 && aInfo.getStartTime() > timeNow) {
			return false;
		}
		// 如果已经到结束时间则不显示
		if (aInfo.getEndTime() != null && aInfo.getEndTime() > 1000 && aInfo.getEndTime() < timeNow) {
			return false;
		}

		if (aInfo.getNstate().intValue() == 1) {
			return true;
		}
		return false;

	}
	/**
	 * Loads the activity record from the service matching the type index. Only buy-give and
	 * full-give are handled, so any other type, a null argument or a lookup exception gives null.
	 * Whether the activity is open is not checked here.
	 */
	@Override
	public ActivityInfoEntity getActivityInfo(Long activityId, Integer activityType) {
		if (activityId == null || activityType == null) {
			return null;
		}
		try {
			if (activityType.intValue() == ActivityTypeEnum.buygive.getIndex()) {

				return (ActivityInfoEntity) _buyGiveActivityService.get(activityId);
			}
			if (activityType.intValue() == ActivityTypeEnum.fullgive.getIndex()) {

				return (ActivityInfoEntity) _fullGiveActivityService.get(activityId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null ;
		}

		return null;
	}

	/**
	 * Returns the limit-buy activity the goods joins only if it is open at the given time. A null
	 * argument, no activity, a closed activity or an exception yields null.
	 */
	@Override
	public LimitBuyActivityEntity getLimitBuyActivityInfo(Long goodsId, Integer goodsType, Long time) {
		if (goodsType == null || goodsId == null || time== null  ) {
			return null;
		}
		try {
			LimitBuyActivityEntity activityInfo = _limitBuyActivityService.isGoodsJoinActivity(goodsId, goodsType);
			
			if (isActivityOpen(activityInfo,time) ) {
				return activityInfo;
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
		return null;
	}
	
	/**
	 * Finds the open promotion a goods takes part in. A buy-give match wins, and the full-give
	 * service is asked only when none is found. The result is checked against the current clock,
	 * so a closed buy-give activity returns null even if a full-give one would be open.
	 */
	@Override
	public ActivityInfoEntity isGoodsJoinActivity(Long goodsId, Integer goodsType) {
		if (goodsType == null || goodsId == null  ) {
			return null;
		}
		try {

			// 先检查下是否为一赠一活动
			ActivityInfoEntity goodsActivityInfo = _buyGiveActivityService.getActiveByBuyGoods(goodsId, goodsType);
			if (goodsActivityInfo == null) {
				// 满多少元的活动
				goodsActivityInfo = _fullGiveActivityService.isGoodsJoinActivity(goodsId, goodsType);
			}
			if (isActivityOpen(goodsActivityInfo,null) ) {
				return goodsActivityInfo;
			}
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		
		return null;
	}

	/**
	 * Lists the goods whose purchase qualifies for an open activity. For buy-give, the single buy
	 * goods set on the activity is the whole list; other types read their join links and skip
	 * links whose goods can't be found. A missing or closed activity gives an empty list rather
	 * than null.
	 */
	@Override
	public List<ActivityJoinGoodsVO> getJoinGoodsList(Long activityId, Integer activityType) {
		ActivityInfoEntity aInfo = this.getActivityInfo(activityId, activityType);
		if (aInfo == null) {
			return Lists.newArrayList();
		}
		if (!isActivityOpen(aInfo,null)) {
			return Lists.newArrayList();
		}
		List<ActivityJoinGoodsVO> goodsList = Lists.newArrayList();

		if (aInfo instanceof BuyGiveActivityEntity) {
			BuyGiveActivityEntity bai = (BuyGiveActivityEntity) aInfo;
			GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(bai.getBuyGoodsId(), bai.getBuyGoodsType());
			
			// Unlike the link path below, a missing buy goods empties the whole result instead of
			// being skipped.
			if (goodsInfo == null) {
				logger.error("商品 {} {} 为null",bai.getBuyGoodsId(), bai.getBuyGoodsType());
				return Lists.newArrayList();
			}

			ActivityJoinGoodsVO vo = new ActivityJoinGoodsVO();
			vo.copyGoodsInfo(goodsInfo);
			goodsList.add(vo);

		} else {
			List<ActivityGoodsJoinLinkEntity> lists = _joinGoodsLinkService.getJoinGoodsList(activityId, activityType);
			if (lists == null || lists.isEmpty()) {
				return Lists.newArrayList();
			}

			for (ActivityGoodsJoinLinkEntity linkEntity : lists) {

				GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(linkEntity.getGoodsId(),
						linkEntity.getGoodsType());
				
				if (goodsInfo == null) {
					logger.error("商品2 {} {} 为null",linkEntity.getGoodsId(), linkEntity.getGoodsType());
					continue;
				}

				ActivityJoinGoodsVO vo = new ActivityJoinGoodsVO();
				vo.copyGoodsInfo(goodsInfo);
				goodsList.add(vo);

			}
		}
		
		return goodsList;
	}

	/**
	 * Lists the reward goods of an open activity from its reward links and skips links whose goods
	 * no longer exist. An exception while reading links or goods gives an empty list.
	 */
	@Override
	public List<ActivityRewardGoodsVO> getRewardGoodsList(Long activityId, Integer activityType) {
		ActivityInfoEntity aInfo = this.getActivityInfo(activityId, activityType);
		if (aInfo == null) {
			return Lists.newArrayList();
		}
		if (!isActivityOpen(aInfo,null)) {
			return Lists.newArrayList();
		}


		try {
			List<ActivityRewardGoodsLinkEntity> lists = _rewardGoodsLinkService.getGiveGoodsList(activityId,
					activityType);
			
			if (lists == null || lists.isEmpty()) {
				return Lists.newArrayList();
			}
			
			List<ActivityRewardGoodsVO> goodsList = Lists.newArrayList();
			
			for (ActivityRewardGoodsLinkEntity linkEntity : lists) {
				
				GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(linkEntity.getGiveGoodsId(), linkEntity.getGiveGoodsType());
				if (goodsInfo == null) {
					logger.error("商品 {} {} 为null",linkEntity.getGiveGoodsId(),linkEntity.getGiveGoodsType());
					continue;
				}
				
				ActivityRewardGoodsVO vo = new ActivityRewardGoodsVO();
				vo.copyGoodsInfo(goodsInfo);
				goodsList.add(vo);
			}
			return goodsList;
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}

		return Lists.newArrayList();

	}


	/**
	 * 处理一赠一活动
	 */
	void realizeBuyGiveActivity(ActivityInfoEntity activityInfo, OrderProductLinkEntity op,
			OrgElectricalOrderEntity orgEshopOrder, OrgUserEntity orgUser) {
		// Only a paid line item (wealth do type buy) whose count is at least the activity's
		// buyCount earns rewards. Each coupon link then yields one reward log that carries the
		// link's give count and this line's price and payment. The count is not multiplied, so
		// buying 5 against a buyCount of 2 grants the same as buying 2.
		if (op == null) {
			return;
		}
		if (op.getUserWealthDoType() == null) {
			return;
		}
		if (orgEshopOrder == null) {
			return;
		}
		if (orgUser == null) {
			return;
		}

		// 支付的
		if (op.getUserWealthDoType().intValue() != UserWealthDoTypeEnum.buy.getIndex()) {
			return;
		}

		// 必须为1件或以上
		if (op.getCount() == null || op.getCount() < 1) {
			return;
		}

		logger.info("RealizeBuyGiveActivity");

		BuyGiveActivityEntity buyGiveActivity = (BuyGiveActivityEntity) activityInfo;
		if (buyGiveActivity == null) {
			return;
		}

		// 购买的数量不能少于本活动要求购买的数量
		if (op.getCount() < buyGiveActivity.getBuyCount()) {
			return;
		}

		// Reward links are read by the activity's own id with the buy-give type index, not by the
		// goods that was bought.
		List<ActivityRewardGoodsLinkEntity> goodsLinkList = _rewardGoodsLinkService
				.getGiveGoodsList(buyGiveActivity.getId(), ActivityTypeEnum.buygive.getIndex());
		if (goodsLinkList == null || goodsLinkList.size() < 1) {
			logger.error("活动{} id:{} 没有赠送产品", buyGiveActivity.getTitle(), buyGiveActivity.getId());
			return;
		}
		// A single try wraps the loop, so an exception on one link stops the links after it, while
		// earlier links keep their saved logs and coupons; nothing is rethrown.
		try {
			for (ActivityRewardGoodsLinkEntity goodslink : goodsLinkList) {

				// 目前只支持赠送优惠券
				if (goodslink.getGiveGoodsType().intValue() != GoodsTypeEnum.coupon.getIndex()) {
					logger.warn("用户 {} 参与的活动 {} {} 奖励的物品 () {}，目前只支持优惠券",orgUser.getId(),UserTypeEnum.getUserType(orgUser),goodslink.getActiveId(),goodslink.getActivityType(),goodslink.getGiveGoodsId(),goodslink.getGiveGoodsType());
					continue;
				}
				// The log is saved before the coupon is granted, and rewardCoupon works from the
				// entity that add returns; fromType 0 and the eshop order type tie the log to this
				// order's id.
				UserRewardLog4ActiveEntity rewardLog = new UserRewardLog4ActiveEntity();
				rewardLog.setCorpId(orgUser.getCorpId());
				rewardLog.setUserId(orgUser.getId());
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
				rewardLog.setGoodsPrice(op.getPrice());
				rewardLog.setGoodsPayment(op.getPayment());
				rewardLog.setRewardTime(System.currentTimeMillis());

				rewardLog = (UserRewardLog4ActiveEntity) _userRewardLog4ActivityServce.add(rewardLog);
				// 奖励优惠券
				rewardCoupon(orgUser, rewardLog, buyGiveActivity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Grants the coupon named by a reward log to its user in the log's goods count, and records a
	 * user action log on success. The grant runs under a lock keyed by the coupon id and goods
	 * type joined directly, for example id 12 and type 3 give "couponReward_123", so grants under
	 * the same key run one at a time. A failed grant is only logged.
	 */
	void rewardCoupon(OrgUserEntity orgUser, UserRewardLog4ActiveEntity rewardLog, ActivityInfoEntity activityInfo) {
		if (rewardLog == null || activityInfo == null) {
			return;
		}
		if (rewardLog.getGoodsType().intValue() != GoodsTypeEnum.coupon.getIndex()) {
			return;
		}

		synchronized (_globalService.getLockObj("couponReward_"+rewardLog.getGoodsId()+""+rewardLog.getGoodsType())) {
			// 检查当前优惠券的合法性
			OrgCouponEntity orgCoupon = (OrgCouponEntity) _orgCouponService.get(rewardLog.getGoodsId());
			// A missing coupon is logged, but the grant below is still attempted.
			if (orgCoupon == null) {
				logger.error("活动{} {} 优惠券{} {}不存在",activityInfo.getId(),rewardLog.getActivityType(),rewardLog.getGoodsId(),rewardLog.getGoodsType());
			}
			
			ObjMsgResponse msg = new ObjMsgResponse();
			// msg is passed to the coupon service and read back below for the failure reason that
			// is logged when no user coupon comes back.
			UserCouponEntity userCoupon =_userCouponService.giveUserCoupon(rewardLog.getUserId(), rewardLog.getUserType(), rewardLog.getGoodsId(), null, rewardLog.getGoodsCount(), msg);
			if (userCoupon == null) {
				logger.error("用户{} {} 奖励结果: 失败; 活动: {} {} 优惠券:{} {} - 原因:{}",rewardLog.getUserId(), rewardLog.getUserType(),activityInfo.getId(),rewardLog.getActivityType(),rewardLog.getGoodsId(), rewardLog.getGoodsType(), msg.getMsg());
			}else {
				_doLogService.addDoLog(orgUser, "127.0.0.1", AppLogReasons.PointsEshopLog.rewardCoupon,orgUser.getId(),orgUser.getUserName(), orgCoupon.getName(),TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * 处理满额赠送活动
	 */
	void realizeFullGiveActivity(ActivityInfoEntity activityInfo, OrgElectricalOrderEntity orgEshopOrder,
			OrgUserEntity orgUser) {
		// Grants rewards in multiples of the activity's minimum spend. The minimum is multiplied
		// by 100, the order's actual payment is divided by it, and the whole quotient multiplies
		// each coupon link's give count.
		if (orgEshopOrder == null) {
			return;
		}

		if (orgUser == null) {
			return;
		}
		if (activityInfo == null) {
			return;
		}

		logger.info("realizeFullActivity");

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
		boolean isMeet = false;

		// 订单为 元的满多少，所以要 * 100
		long minMoney = giveActivity.getMinMoney() * 100L;

		// With a minimum of 50, the threshold is 5000; an actual payment of 12000 gives fullCount
		// 2, so a link giving 1 coupon logs 2, while a payment under 5000 gives 0 and returns
		// below. A minimum of 0 makes this division throw ArithmeticException, which
		// activityReward catches and logs.
		int fullCount = (int) (orgEshopOrder.getActualPayment() / minMoney);
		// WeChat accounts marked as test (isTest 1) are measured by payment instead of actual
		// payment.
		if (orgUser instanceof OrgUser4WechatEntity) {
			OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) orgUser;
			if (wechatUser.getIsTest() != null && wechatUser.getIsTest().intValue() == 1) {
				// 用于测试的账号，金额按 payment 计算
				fullCount = (int) (orgEshopOrder.getPayment() / minMoney);
			}
		}
		if (fullCount < 1) {
			return;
		}
		logger.info("满送活动；用户:{}:{} 订单满:{} ", orgUser.getId(), orgUser.getUserName(), minMoney / 100);
		List<ActivityRewardGoodsLinkEntity> goodsLinkList = _rewardGoodsLinkService
				.getGiveGoodsList(activityInfo.getId(), ActivityTypeEnum.fullgive.getIndex());
		if (goodsLinkList == null || goodsLinkList.size() < 1) {
			logger.error("活动{} id:{} 没有赠送产品", giveActivity.getTitle(), giveActivity.getId());
			return;
		}

		try {
			for (ActivityRewardGoodsLinkEntity goodslink : goodsLinkList) {

				// 目前只支持赠送优惠券
				if (goodslink.getGiveGoodsType().intValue() != GoodsTypeEnum.coupon.getIndex()) {
					logger.warn("用户 {} 参与的活动2 {} {} 奖励的物品 () {}，目前只支持优惠券",orgUser.getId(),UserTypeEnum.getUserType(orgUser),goodslink.getActiveId(),goodslink.getActivityType(),goodslink.getGiveGoodsId(),goodslink.getGiveGoodsType());
					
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
				rewardLog.setGoodsCount(goodslink.getGiveCount() * fullCount);
				rewardLog.setGoodsPricePolicy(goodslink.getGoodsPricePolicy());
				rewardLog.setGoodsPerunit(goodslink.getGoodsPerunit());
				rewardLog.setGoodsSpecs(goodslink.getGoodsSpecs());
				rewardLog.setGoodsValue(goodslink.getGoodsValue());
				// Price and payment are logged as 0 here, while buy-give copies them from the
				// order line.
				rewardLog.setGoodsPrice(0);
				rewardLog.setGoodsPayment(0L);
				rewardLog.setRewardTime(System.currentTimeMillis());

				rewardLog = (UserRewardLog4ActiveEntity) _userRewardLog4ActivityServce.add(rewardLog);
				// 奖励优惠券
				rewardCoupon(orgUser, rewardLog, giveActivity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 对订单产品进行活动奖励
	 */
	@Override
	public Integer activityReward(OrgUserEntity orgUser, ActivityInfoEntity activityInfo,
			OrgElectricalOrderEntity orgEshopOrder, OrderProductLinkEntity op) {
		// Entry point for rewarding one order line, and all four arguments must be non-null. Calls
		// for the same order code are serialized under a lock keyed by that code. The activity's
		// runtime class picks the buy-give or full-give handler, and any other class does nothing.
		// Exceptions are logged, and every path returns null.
		if (orgUser == null) {
			return null;
		}
		if (activityInfo == null) {
			return null;
		}
		if (orgEshopOrder == null) {
			return null;
		}
		if (op == null) {
			return null;
		}

		try {
			// The full-give handler reads only the order and not op, so each call for the same
			// order evaluates the order total again.
			synchronized (_globalService.getLockObj("activie_" + orgEshopOrder.getCode())) {
				if (activityInfo instanceof BuyGiveActivityEntity) {
					// 处理一赠一活动
					realizeBuyGiveActivity(activityInfo, op, orgEshopOrder, orgUser);
				} else if (activityInfo instanceof FullGiveActivityEntity) {
					// 处理满送活动
					realizeFullGiveActivity(activityInfo, orgEshopOrder, orgUser);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Answers whether a user may still buy a goods under a limit-buy rule that is open at time.
	 * The buy is allowed when no such activity is open, when the user's count of this goods bought
	 * between the activity's start and end times is null or below 1, when that count is at most
	 * limitCount, or when any exception occurs. For example, with limitCount 2, a count of 2 is
	 * allowed and 3 is refused.
	 */
	@Override
	public boolean userCanBuyGoodsByLimitBuy(OrgUserEntity orgUser, Long goodsId, Integer goodsType, Long time) {
		try {
			LimitBuyActivityEntity activityEntity = this.getLimitBuyActivityInfo(goodsId, goodsType, time);
			if (activityEntity == null) {
				return true;
			}
			
			// 查询本活动期间内该用户购买该商品的数量
			Long buyCount = _orderProductLinkService.getUserBuyProductsCount(orgUser.getId(), UserTypeEnum.getUserType(orgUser), goodsId, goodsType, activityEntity.getStartTime(), activityEntity.getEndTime());
			if (buyCount == null || buyCount < 1) {
				return true;
			}
			if (buyCount.intValue() <= activityEntity.getLimitCount().intValue()) {
				return true;
			}
			return false;
			
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
		return true;
	}

}
