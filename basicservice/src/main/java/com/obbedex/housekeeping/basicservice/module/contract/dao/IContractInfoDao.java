/*
 * Data access for ContractInfoEntity rows. Besides the inherited IDao operations, it declares two
 * queries whose SQL text the caller passes in whole, with an empty annotation condition. One query
 * returns a count of ids and the other returns a list of entities.
 */
package com.obbedex.housekeeping.basicservice.module.contract.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlType;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;

import java.util.List;

@Dao(entityClass= ContractInfoEntity.class)
public interface IContractInfoDao extends IDao<ContractInfoEntity> {
	
	/**
	 * 根据SQL查询满足条件的数量
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_COUNT, columns = "count(id)", condition = "")
	public Integer getCountBySql(String sql);

	/**
	 * 根据SQL查询满足条件的列表
	 * 
	 * @param sql
	 * @return
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, condition = "")
	public List<ContractInfoEntity> findBySql(String sql);
}
