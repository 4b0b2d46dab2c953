package com.obbedex.housekeeping.webbase.module.user.wealth.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserCouponEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;

/**
 * Declares no queries itself; every mapping comes from EntityMapper.
 */
public interface IUserCouponMapper extends EntityMapper<UserCouponEntity>   {

}
