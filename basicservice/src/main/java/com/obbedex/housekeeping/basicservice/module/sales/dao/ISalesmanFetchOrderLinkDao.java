/*
 * Declares data access for the links between fetch logs and orders. It adds two methods that run
 * SQL text the service builds from Wheres filters.
 */
package com.obbedex.housekeeping.basicservice.module.sales.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;

import java.util.List;

@Dao(entityClass=SalesmanFetchOrderLinkEntity.class)
public interface ISalesmanFetchOrderLinkDao extends IDao<SalesmanFetchOrderLinkEntity> {

	
	/**
	 * 获取数据数量
	 */
	@Sql(type = SqlType.QUERY4SQL_COUNT, columns = "count(id)", condition="")
	Integer getCountBySql(String whereStr);
	
	 /**
     * 根据sql查询数据
     */
    @Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
    List<SalesmanFetchOrderLinkEntity> findBySql(String sql);

}
