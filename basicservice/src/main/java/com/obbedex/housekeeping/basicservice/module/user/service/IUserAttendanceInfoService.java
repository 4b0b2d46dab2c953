/*
 * Declares the data service for user attendance info, scoped by corp id and user type. It returns
 * either one record for a user or a list tied to a house worker id.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;

import java.util.List;

public interface IUserAttendanceInfoService extends IEntityDataService<UserAttendanceInfoEntity> {
    UserAttendanceInfoEntity getUserAttendanceInfo(Long corpId, Integer userType, Long userId);

    List<UserAttendanceInfoEntity> getAttendanceInfoList4houseworker(Long corpId, Integer userType, Long houseWorkerId);
}
