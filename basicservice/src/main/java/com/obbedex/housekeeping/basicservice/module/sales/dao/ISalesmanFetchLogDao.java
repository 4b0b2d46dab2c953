/*
 * Declares data access for salesman fetch log records. Besides the generic IDao operations, it
 * runs SQL text that the service layer has already built.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;

import java.util.List;

@Dao(entityClass=SalesmanFetchLogEntity.class)
public interface ISalesmanFetchLogDao extends IDao<SalesmanFetchLogEntity> {

	
	/**
	 * 获取数据数量
	 */
	@Sql(type = SqlType.QUERY4SQL_COUNT, columns = "count(id)", condition="")
	Integer getCountBySql(String whereStr);
	
	 /**
     * 根据sql查询数据
     */
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<SalesmanFetchLogEntity> findBySql(String sql);

}
