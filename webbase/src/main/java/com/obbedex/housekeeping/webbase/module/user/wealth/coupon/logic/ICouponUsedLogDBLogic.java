/*
 * Data operations for coupon usage log entries, adding a count of the entries for one coupon and
 * one action type.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface ICouponUsedLogDBLogic extends IEntityLogic<CouponUsedLogEntity>
{
    long getCouponCountByUsed(Long couponId, Integer usedType);
}
