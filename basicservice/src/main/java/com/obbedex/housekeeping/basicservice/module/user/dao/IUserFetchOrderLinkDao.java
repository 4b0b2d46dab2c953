/*
 * Data access for FetchOrderLinkEntity records. delLinkByFetch deletes every link row whose
 * user_fetch_id matches the argument and returns the affected count, which is 0 when none match.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;

@Dao(entityClass = FetchOrderLinkEntity.class)
public interface IUserFetchOrderLinkDao extends
		IDao<FetchOrderLinkEntity> {

	/**
	 * 删除 用户提现 与订单数据
	 * 
	 * @param userFetchId
	 * @return
	 */
	@Sql(type = SqlType.DELETE, condition = " where user_fetch_id=:userFetchId")
	int delLinkByFetch(@SqlParam("userFetchId") Long userFetchId);
}
