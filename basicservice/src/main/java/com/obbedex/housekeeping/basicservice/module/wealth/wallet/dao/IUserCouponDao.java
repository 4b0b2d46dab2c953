package com.obbedex.housekeeping.basicservice.module.wealth.wallet.dao;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * 用户优惠券 DAO
 **/
@Dao(entityClass = UserCouponEntity.class)
public interface IUserCouponDao extends IDao<UserCouponEntity> {
}
