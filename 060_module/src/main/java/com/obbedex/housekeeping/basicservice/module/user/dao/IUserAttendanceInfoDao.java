package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * Dao Interface : UserAttendanceInfo
 */
@Dao(entityClass = UserAttendanceInfoEntity.class)
public interface IUserAttendanceInfoDao extends IDao<UserAttendanceInfoEntity> {

}
