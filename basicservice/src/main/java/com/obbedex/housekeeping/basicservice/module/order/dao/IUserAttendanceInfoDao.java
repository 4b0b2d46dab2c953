/*
 * Declares the attendance-record DAO for the order module. On top of the generic IDao, it adds
 * findBySql, which runs an SQL string given by the caller and maps the result rows to
 * UserAttendanceInfoEntity objects.
 */
package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;

import java.util.List;

/**
 * Dao Interface : UserAttendanceInfo
 */
@Dao(entityClass = UserAttendanceInfoEntity.class)
public interface IUserAttendanceInfoDao extends IDao<UserAttendanceInfoEntity> {

    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<UserAttendanceInfoEntity> findBySql(String sql);

}
