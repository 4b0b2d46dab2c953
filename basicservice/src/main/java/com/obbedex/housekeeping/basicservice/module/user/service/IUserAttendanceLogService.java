/*
 * Declares the data service for user attendance logs. The base paged find is redeclared, alongside
 * a save that returns the stored entity and a lookup of a user's earliest work log within a corp.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;

import java.util.List;

public interface IUserAttendanceLogService extends IEntityDataService<UserAttendanceLogEntity> {
    @Override
    List<UserAttendanceLogEntity> find(UserAttendanceLogEntity item, Integer pageIndex, Integer pageSize);

    UserAttendanceLogEntity save(UserAttendanceLogEntity item);

    UserAttendanceLogEntity getUserEarliestWorkLog(Long userId, Integer userType, Long corpId);
}
