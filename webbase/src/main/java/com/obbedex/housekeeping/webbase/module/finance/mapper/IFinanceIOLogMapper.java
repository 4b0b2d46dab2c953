/*
 * Adds two finance-log queries to the generic entity mapper: a count and a paged list. Their SQL
 * is built at call time from these arguments by the same-named methods of FinanceIOLogSearchSql.
 */
package com.obbedex.housekeeping.webbase.module.finance.mapper;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.finance.sql.FinanceIOLogSearchSql;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;

public interface IFinanceIOLogMapper extends EntityMapper<FinanceIOLogEntity> {

	@SelectProvider(type = FinanceIOLogSearchSql.class, method = "getIoLogCount")
	public long getIoLogCount(Wheres wheres, Integer orderType, Integer isContractOrder);

	/**
	 * pageNum counts from 0, and a null pageNum with a set pageSize reads the first page.
	 */
	@SelectProvider(type = FinanceIOLogSearchSql.class, method = "getIoLogList")
	public List<FinanceIOLogEntity> getIoLogList(Wheres wheres, Integer orderType, Integer isContractOrder,
			Integer pageNum, Integer pageSize);
}
