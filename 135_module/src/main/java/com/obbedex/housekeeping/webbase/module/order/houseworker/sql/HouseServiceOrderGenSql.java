/*
 * Builds MySQL-style query strings over the house-service order table, whose name is read from the
 * @Table annotation on HouseServiceOrderEntity. Each method looks up the entity's metadata through
 * SqlMapProvider, fails with IllegalArgumentException when none is registered, and lets
 * Wheres.validateWhere render the filter against the entity's query fields under the alias tt. Two
 * methods add an optional join to t_org_pdservice that filters by service category; the other two
 * left-join t_contract_info and can restrict by contract state. The count variants wrap the
 * filtered rows in a subquery and count them, while the list variant adds ordering and a LIMIT
 * page.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.sql;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state beyond a static logger, so one instance can serve any number of calls.
 */
public class HouseServiceOrderGenSql {

	protected static final Logger logger = LoggerFactory.getLogger(HouseServiceOrderGenSql.class);

	/**
	 * Returns "select count(1) as count from (select 1 from <table> as tt <join> <where>) a", so
	 * the count reflects every row the inner join and filter produce.
	 */
	public String genSql4OrderCount(final Wheres wheres, String category) {
		final Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
		final Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		final Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();

		// A null or empty category adds no join, so orders of every goods type are counted; a
		// non-empty one keeps only orders whose goods_type is the service index and whose joined
		// product row has that category.
		if (StringUtils.isNotEmpty(category)) {
			String joinSql = "JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = " + GoodsTypeEnum.service.getIndex() ;
			String subSql = "";
			if (StringUtils.isNotEmpty(category)) {
				// escape the literal so the category value cannot break out of the quotes
				String safeCategory = category.replace("\\", "\\\\").replace("'", "''");
				subSql += " and pdT.category='" + safeCategory + "'";
			}
			sqlBuf.append(joinSql + subSql);
		}

		// The where text is concatenated straight after the join, or after the table alias when
		// there is no join, with no separator added here.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		// The inner select yields one constant per matching row, and the outer query counts them
		// into a column named count.
		String sql = "select count(1) as count from " + "(select 1 from " + tableName + " as tt "+ sqlBuf.toString() + ") a";
		return sql;
	}
	/**
	 * Produces a one-row aggregate of the actual_payment and payment sums under the same category
	 * join and filter as genSql4OrderCount, without an outer wrapper.
	 */
	public String genStatsPaymentSql(final Wheres wheres, String category) {
		final Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
		final Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		final Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;

		StringBuffer sqlBuf = new StringBuffer();
		List<EntityField> lists = entityMeta.getQuery();
		sqlBuf.append("select ");
		sqlBuf.append(" sum(tt.actual_payment) as actualPayment, sum(tt.payment) as payment ");
		sqlBuf.append(" from " + tableName + " as tt ");

		if (StringUtils.isNotEmpty(category)) {
			String joinSql = " JOIN t_org_pdservice pdT on tt.goods_id = pdT.id and tt.goods_type = " + GoodsTypeEnum.service.getIndex() ;
			String subSql = "";
			if (StringUtils.isNotEmpty(category)) {
				// escape the literal so the category value cannot break out of the quotes
				String safeCategory = category.replace("\\", "\\\\").replace("'", "''");
				subSql += " and pdT.category='" + safeCategory + "'";
			}
			sqlBuf.append(joinSql + subSql);
		}

		// The filter follows the join text, or the table alias clause, which already ends in a
		// space.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		return sqlBuf.toString();
	}

	/**
	 * Counts orders left-joined to their contract by contract number and corp id, so an order
	 * without a matching contract row is still counted unless the state filter drops it.
	 */
	public String genSql4OrderCountWithContract(final Wheres wheres, List<Integer> contractStateList) {
		final Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
		final Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		final Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();

		String joinSql = "LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id=cT.corp_id ";
		String subSql = "";
		sqlBuf.append(joinSql + subSql);

		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		// A null or empty state list skips this filter. For states [1, 3] the text becomes " and
		// if (tt.contract_no is null,1=1,cT.contract_state in (1,3))": orders with no contract
		// number pass, and the rest need a contract in one of those states. The leading " and"
		// continues whatever condition text validateWhere returned.
		if (contractStateList != null && contractStateList.size() > 0) {
			String clist = Joiner.on(",").join(contractStateList);
			sqlBuf.append(" and if (tt.contract_no is null,1=1,cT.contract_state in (" + clist + "))");
		}

		String sql = "select count(1) as count from " + "(select 1" + " from " + tableName + " as tt " + sqlBuf.toString() + ") a";
		return sql;
	}

	/**
	 * Returns one page of order rows, with the tt columns chosen by getSelectSql, under the same
	 * contract join and state filter as genSql4OrderCountWithContract, so the two queries count
	 * and list the same rows.
	 */
	public String genOrderListSqlWithContract(final Wheres wheres, String extendOrderCond, List<Integer> contractStateList, Integer pageNum,
			Integer pageSize) {
		final Class<? extends IEntity> entityClass = HouseServiceOrderEntity.class;
		final Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();
		final Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		IEntityHelper helper = metaPair.second;
		StringBuffer sqlBuf = new StringBuffer(2048);
		List<EntityField> lists = entityMeta.getQuery();
		String selectsql = SqlMapProvider.getSelectSql(lists, "tt");
		sqlBuf.append("select");
		sqlBuf.append(selectsql);
		sqlBuf.append(" " + "from " + tableName + " as tt ");

		String joinSql = " LEFT JOIN t_contract_info cT on tt.contract_no = cT.code and tt.corp_id=cT.corp_id ";
		String subSql = "";

		sqlBuf.append(joinSql + subSql);

		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		if (contractStateList != null && contractStateList.size() > 0) {
			String clist = Joiner.on(",").join(contractStateList);
			sqlBuf.append(" and if (tt.contract_no is null,1=1,cT.contract_state in (" + clist + "))");
		}

		// extendOrderCond is inserted as raw order-by text ahead of the entity ordering from
		// validateOrder, which becomes a secondary sort; without extendOrderCond only the entity
		// ordering is used, and with neither no order by is written.
		String ordersql = wheres.validateOrder(lists, false, "tt");
		if (StringUtils.isNotEmpty(extendOrderCond)) {
			sqlBuf.append(" order by " + extendOrderCond);
			if (StringUtils.isNotEmpty(ordersql)) {
				sqlBuf.append("," + ordersql);
			}
		} else {
			if (StringUtils.isNotEmpty(ordersql)) {
				sqlBuf.append(" order by " + ordersql);
			}
		}

		// Pages are zero-based. Page 2 with size 20 gives offset 2 * 20 = 40 and " limit 40, 20";
		// when both are null the defaults give " limit 0, 50".
		Integer pageNo = pageNum;
		if (pageNum == null) {
			pageNo = 0;
		}
		if (pageSize == null) {
			pageSize = 50;
		}
		if (pageNo != null && pageSize != null) {
			int offset = pageNo.intValue() * pageSize.intValue();
			int size = pageSize.intValue();
			sqlBuf.append(" limit " + offset + ", " + size);
		}
		return sqlBuf.toString();
	}

}
