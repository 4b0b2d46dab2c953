/*
 * Data access for HouseWorkerUserEntity records, adding one annotated count query on top of the
 * generic IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

/**
 * getWorkerCount counts ids for one org id and org type, leaving out rows with employee_type 3 and
 * keeping only rows whose delete_time is 0.
 */
@Dao(entityClass = HouseWorkerUserEntity.class)
public interface IHouseWorkerDao extends IDao<HouseWorkerUserEntity> {

	/**
	 * 获取 门店 或 电话运营账号员工数量
	 * 
	 * @param orgId
	 * @param orgType
	 * @return
	 */
	@Sql(type = SqlType.QUERY_COUNT, columns = "count(id)", condition = " where org_id=:orgId and org_type=:orgType "
			+ "and employee_type != 3 and delete_time=0 ")
	Integer getWorkerCount(@SqlParam("orgId") Long orgId,
			@SqlParam("orgType") Integer orgType);
}
