/*
 * Declares the data access for user cash fetch records, adding a check on whether a fetch has
 * completed.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserFetchCashLogDBLogic extends IEntityLogic<UserFetchCashLogEntity> {

	boolean isUserFetchOK(Long fetchId);
}
