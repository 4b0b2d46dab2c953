package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

/**
 * 用户钱包优惠券
 **/
public interface IUserCouponService extends IEntityDataService<UserCouponEntity> {
}
