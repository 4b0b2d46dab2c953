/*
 * Data access for UserAttendanceInfoEntity records. Besides the IDao operations it adds findBySql,
 * whose annotation has an empty condition.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;

import java.util.List;

/**
 * Because the condition is empty and the type is QUERY4SQL_ENTITY, findBySql takes its query text
 * from the sql argument.
 */
@Dao(entityClass = UserAttendanceInfoEntity.class)
public interface IUserAttendanceInfoDao extends
		IDao<UserAttendanceInfoEntity> {

	/**
	 * 根据sql 查询用户出勤信息
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
	List<UserAttendanceInfoEntity> findBySql(String sql);
}
