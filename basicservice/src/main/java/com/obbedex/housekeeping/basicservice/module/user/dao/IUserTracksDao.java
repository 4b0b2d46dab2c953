package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;

/**
 * 用户浏览记录DAO
 */
@Dao(entityClass = UserTracksEntity.class)
public interface IUserTracksDao extends IDao<UserTracksEntity> {

	/**
	 * 删除 用户浏览记录< maxTime 的数据
	 * 
	 * @param userId
	 * @param userType
	 * @param maxTime
	 * @return
	 */
	@Sql(type = SqlType.DELETE, condition = " where user_id=:userId and user_type=:useType and time<:maxTime")
	int deleteTracks(@SqlParam("userId") Long userId,
			@SqlParam("useType") Integer userType,
			@SqlParam("maxTime") Long maxTime);
}
