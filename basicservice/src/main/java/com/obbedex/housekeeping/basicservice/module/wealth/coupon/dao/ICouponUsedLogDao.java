/*
 * Declares the DAO for coupon usage log rows, which UserCouponServiceImpl saves and updates when
 * coupons are spent.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;

@Dao(entityClass = CouponUsedLogEntity.class)
public interface ICouponUsedLogDao extends IDao<CouponUsedLogEntity> {
}
