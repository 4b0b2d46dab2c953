/*
 * Declares the per-user coupon service, which grants coupons into a user's holding, reads
 * holdings, and spends them while writing a usage log; UserCouponServiceImpl implements it.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;

import java.util.List;

public interface IUserCouponService extends IEntityDataService<UserCouponEntity> {

    List<UserCouponEntity> getUserCoupons(Long userId, Integer userType);

    UserCouponEntity getUserCoupon(Long userId, Integer userType, Long couponId);

    /**
     * param couponId 优惠券Id
     * couponCode 兑换码 有可能为空
     */
    UserCouponEntity giveUserCoupon(Long userId, Integer userType, Long couponId, String couponCode, Integer count, MsgResponse msg);

    CouponUsedLogEntity addUsedLog(CouponUsedLogEntity userLog);

    void updateUserLog(CouponUsedLogEntity log);

    /**
     * Returns the saved usage log, or null with msg filled in when the coupon is missing, outside
     * its time window or short on count.
     */
    CouponUsedLogEntity usedCoupon(OrgUserEntity orgUser, Long userCouponId, int count, UserWealthDoTypeEnum doType, MsgResponse msg);

}
