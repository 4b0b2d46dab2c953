/*
 * Declares the DAO for per-user coupon holdings, adding one SQL-annotated query to the inherited
 * IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;

import java.util.List;

@Dao(entityClass = UserCouponEntity.class)
public interface IUserCouponDao extends IDao<UserCouponEntity> {

    /**
     * Returns a user's holdings with a count above zero, highest coupon id first; rows at zero or
     * below are left out.
     */
    @Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = "  where user_id=:userId and user_type=:userType and count > 0 order by coupon_id desc ")
    List<UserCouponEntity> getUserCouponList(@SqlParam(value = "userId") Long userId, @SqlParam(value = "userType") Integer userType);

}
