/*
 * Data access for UserAttendanceLogEntity records. Its one added method, findLogsBySql, has an
 * empty annotation condition, so the caller's sql argument drives the query.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;

import java.util.List;

@Dao(entityClass = UserAttendanceLogEntity.class)
public interface IUserAttendanceLogDao extends
		IDao<UserAttendanceLogEntity> {

	/**
	 * 根据sql条件获取 用户出勤记录日志
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
	List<UserAttendanceLogEntity> findLogsBySql(String sql);
}
