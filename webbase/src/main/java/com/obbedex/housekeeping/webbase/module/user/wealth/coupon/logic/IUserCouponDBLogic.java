/*
 * Data operations for coupons held by users. It covers finding one user's holding of a coupon,
 * counting the holdings of a coupon, and granting a coupon to a user, with error text reported
 * through the passed MsgResponse. It also covers rewriting the validity window of every holding of
 * a coupon.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserCouponDBLogic extends IEntityLogic<UserCouponEntity>
{
    UserCouponEntity getUserCoupon(Long userId, Integer userType, Long couponId);
    long getCouponUsedCount(Long couponId);
    UserCouponEntity giveUserCoupon(
            PlatformUserEntity giveUserEntity,
            Long toUserId,
            Integer toUserType,
            Long couponId, Integer count,
            MsgResponse msg);
    long updateUserCouponTime(Long couponId, Long startTime, Long endTime);
}
