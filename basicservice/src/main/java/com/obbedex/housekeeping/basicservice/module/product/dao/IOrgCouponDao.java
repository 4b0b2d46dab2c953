/*
 * DAO for org coupons, bound to OrgCouponEntity through the @Dao annotation and adding no queries
 * of its own.
 */
package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = OrgCouponEntity.class)
public interface IOrgCouponDao extends IDao<OrgCouponEntity> {
}
