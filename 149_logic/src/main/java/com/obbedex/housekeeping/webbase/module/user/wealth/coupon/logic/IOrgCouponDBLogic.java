/*
 * Defines the database logic contract for organisation coupons, inheriting every entity operation
 * from IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgCouponDBLogic extends IEntityLogic<OrgCouponEntity> {

}
