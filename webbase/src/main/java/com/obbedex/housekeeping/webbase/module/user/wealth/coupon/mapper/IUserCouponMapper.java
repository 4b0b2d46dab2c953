package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * @description 用户优惠券API
 */
public interface IUserCouponMapper extends EntityMapper<UserCouponEntity> {
}
