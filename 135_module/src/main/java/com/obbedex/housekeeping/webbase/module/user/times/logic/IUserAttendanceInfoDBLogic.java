/*
 * Declares the attendance operations used around bookings: loading a user's single attendance
 * record for a day, deciding whether attendance lets the user work at a booking time, and finding
 * the day's earliest work log, all on top of the generic entity logic for
 * UserAttendanceInfoEntity.
 */
package com.obbedex.housekeeping.webbase.module.user.times.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.times.mapper.IUserAttendanceInfoMapper;

public interface IUserAttendanceInfoDBLogic extends IEntityLogic<UserAttendanceInfoEntity> {

	IUserAttendanceInfoMapper getDao();

	UserAttendanceInfoEntity getUserAtendanceInfo(Long userId, Integer userType, Long dayTime);

	MsgResponse canUserWorker(Long userId, Integer userType, Long bookTime);

	/**
	 * Boolean form of the check, taking the user id and type from an OrgUserEntity instead of
	 * passing them separately.
	 */
	boolean canUserWorker(final OrgUserEntity orgUser, final Long bookTime);

	UserAttendanceLogEntity getUserEarliestWorkLog(Long userId, Integer userType, Long dayTime);

}
