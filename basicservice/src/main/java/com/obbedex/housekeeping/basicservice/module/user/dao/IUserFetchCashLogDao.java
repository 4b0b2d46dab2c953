/*
 * Data access for UserFetchCashLogEntity records. Its one added method, findLogsBySql, has an
 * empty annotation condition, so the sql argument supplies the query text.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;

import java.util.List;

@Dao(entityClass = UserFetchCashLogEntity.class)
public interface IUserFetchCashLogDao extends
		IDao<UserFetchCashLogEntity> {

	/**
	 * 根据sql 条件获取用户提现日志
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
	List<UserFetchCashLogEntity> findLogsBySql(String sql);
}
