/*
 * MyBatis mapper for attendance log entities that adds nothing to the generic entity mapper's
 * operations.
 */
package com.obbedex.housekeeping.webbase.module.user.times.mapper;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IUserAttendanceLogMapper extends EntityMapper<UserAttendanceLogEntity>
{
}
