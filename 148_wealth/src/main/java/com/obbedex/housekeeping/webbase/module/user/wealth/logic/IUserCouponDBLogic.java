package com.obbedex.housekeeping.webbase.module.user.wealth.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mapper.IEntityLogic;

/**
 * Adds nothing; all coupon operations are those IEntityLogic declares.
 */
public interface IUserCouponDBLogic extends IEntityLogic<UserCouponEntity>{
}
