/*
 * Binds the generic IEntityLogic contract to UserCouponEntity, declaring no coupon-specific
 * operations of its own.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserCouponDBLogic extends IEntityLogic<UserCouponEntity>{
}
