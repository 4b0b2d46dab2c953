/*
 * Service contract for org coupons that adds nothing to the generic entity data service
 * operations.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

public interface IOrgCouponService extends IEntityDataService<OrgCouponEntity> {
}
