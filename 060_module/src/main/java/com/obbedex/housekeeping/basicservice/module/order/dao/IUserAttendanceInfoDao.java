package com.obbedex.housekeeping.basicservice.module.order.dao;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;
import com.my.dal.db.annotation.Sql;
import com.my.dal.db.annotation.SqlType;

import java.util.List;

/**
 * Dao Interface : UserAttendanceInfo
 */
@Dao(entityClass = UserAttendanceInfoEntity.class)
public interface IUserAttendanceInfoDao extends IDao<UserAttendanceInfoEntity> {

    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<UserAttendanceInfoEntity> findBySql(String sql);

}
