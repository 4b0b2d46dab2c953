/*
 * Types the EntityMapper contract to UserCouponEntity and adds nothing, and UserCouponDBLogicImpl
 * receives it through injection.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserCouponMapper extends EntityMapper<UserCouponEntity>   {

}
