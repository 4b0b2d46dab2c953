/*
 * Declares the data-access interface for user coupons, bound by the @Dao annotation to
 * UserCouponEntity.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserCouponEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = UserCouponEntity.class)
public interface IUserCouponDao extends IDao<UserCouponEntity> {
}
