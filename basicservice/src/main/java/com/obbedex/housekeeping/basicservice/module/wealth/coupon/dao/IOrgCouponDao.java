/*
 * Declares the DAO for OrgCouponEntity rows, which OrgCouponServiceImpl hands to its base service
 * through getDao.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

@Dao(entityClass = OrgCouponEntity.class)
public interface IOrgCouponDao extends IDao<OrgCouponEntity> {
}
