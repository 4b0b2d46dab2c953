/*
 * Declares the user coupon data service on the generic entity data-service contract.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.service;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserCouponEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

public interface IUserCouponService extends IEntityDataService<UserCouponEntity> {
}
