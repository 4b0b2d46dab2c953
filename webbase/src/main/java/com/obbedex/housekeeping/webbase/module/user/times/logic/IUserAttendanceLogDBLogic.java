/*
 * Declares the data-access logic type for attendance log entities, taking every operation from
 * IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.user.times.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IUserAttendanceLogDBLogic extends IEntityLogic<UserAttendanceLogEntity> {
}
