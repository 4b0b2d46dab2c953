/*
 * Builds SQL text that counts and lists finance log rows from the table named in
 * FinanceIOLogEntity's Table annotation, aliased tt. Both methods use entity metadata to get the
 * queryable fields. For service orders they may add a join to house-service orders that filters by
 * contract number. Wheres then turns its conditions into SQL against alias tt, and the list adds
 * ordering and a limit clause.
 */
package com.obbedex.housekeeping.webbase.module.finance.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinanceIOLogSearchSql {
	protected static final Logger logger = LoggerFactory.getLogger(FinanceIOLogSearchSql.class);

	public String getIoLogCount(Wheres wheres, Integer orderType, Integer isContractOrder) {
		Class<? extends IEntity> entityClass = FinanceIOLogEntity.class;

		Table atable = entityClass.getAnnotation(Table.class);

		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;

		List<EntityField> lists = entityMeta.getQuery();

		StringBuffer sqlBuf = new StringBuffer();

		// Integer is compared with == against an int index, so it unboxes; a null orderType
		// is checked first and skips the contract filter.
		if (isContractOrder != null && orderType != null && orderType == OrderTypeEnum.service.getIndex()) {
			// The join is inner, so only logs whose order_id matches a house-service order are
			// counted.
			String joinSql = "JOIN t_order_houseservice orderT on orderT.id = tt.order_id ";
			String subSql = "";
			if (isContractOrder == 0) {
				// This text follows the ON condition directly, so it narrows the join: 0 keeps
				// orders without a contract number, 1 keeps those with one, and any other value
				// adds no filter.
				subSql = " and orderT.contract_no is null ";
			} else {
				if (isContractOrder == 1) {
					subSql = " and orderT.contract_no is not null ";
				}
			}
			sqlBuf.append(joinSql + subSql);
		}

		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		// Wrapping the filtered select in a derived table lets count(1) return one number for the
		// whole result.
		String sql = "select count(1) as count from (select 1 from " + tableName + " as tt " + sqlBuf.toString()
				+ ") a";
		return sql;
	}

	public String getIoLogList(Wheres wheres, Integer orderType, Integer isContractOrder, Integer pageNum,
			Integer pageSize) throws Exception {
		Class<? extends IEntity> entityClass = FinanceIOLogEntity.class;
		StringBuffer sql = new StringBuffer();
		sql.append("select");
		Table atable = entityClass.getAnnotation(Table.class);
		// Without a Table annotation, the provider returns an empty string rather than a query.
		if (atable == null) {
			return "";
		}
		String tableName = atable.name();
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;

		List<EntityField> lists = entityMeta.getQuery();

		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sql.append(selectsql);
		sql.append(" from " + tableName + " as tt ");

		// The same contract-number join as in the count is used, so the list and its count cover
		// the same rows.
		if (isContractOrder != null && orderType != null && orderType == OrderTypeEnum.service.getIndex()) {
			String joinSql = " JOIN t_order_houseservice orderT on orderT.id = tt.order_id ";
			String subSql = "";
			if (isContractOrder == 0) {
				subSql = " and orderT.contract_no is null ";
			} else {
				if (isContractOrder == 1) {
					subSql = " and orderT.contract_no is not null ";
				}
			}

			sql.append(joinSql + subSql);
		}

		String wheresql = wheres.validateWhere(lists, "tt");
		String ordersql = wheres.validateOrder(lists, true, "tt");
		// The order clause follows the where clause, so the limit below applies to rows that are
		// already sorted.
		sql.append(wheresql).append(ordersql);

		Integer pageNo = pageNum;
		if (pageSize != null && pageNum == null) {
			// 前端传过来的page从0开始
			pageNo = 0;
		}

		if(pageNo != null && pageSize != null) {
			// The offset is the page index times the size, so pageNo 2 with pageSize 10 gives
			// limit 20, 10. With no pageSize, no limit is added and every matching row comes back.
			int offset = pageNo * pageSize;
			int size = pageSize;
			sql.append(" limit " + offset + ", " + size);
		}
		return sql.toString();
	}
}
