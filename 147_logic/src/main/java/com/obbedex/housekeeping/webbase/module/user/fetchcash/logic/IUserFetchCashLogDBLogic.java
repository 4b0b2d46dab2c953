/*
 * Declares the fetch-cash log database logic as an IEntityLogic fixed to UserFetchCashLogEntity,
 * adding no operations of its own.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserFetchCashLogDBLogic extends IEntityLogic<UserFetchCashLogEntity> {
}
