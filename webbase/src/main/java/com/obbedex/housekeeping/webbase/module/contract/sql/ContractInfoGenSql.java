/*
 * Builds SQL text over the contract table: a count of distinct matching contracts and the sums of
 * two payment columns. An optional category adds an inner join to the contract-goods link table.
 * Each method reads the table name from the entity's @Table annotation and looks up the entity
 * metadata through SqlMapProvider. Wheres then renders its conditions against the entity's query
 * fields under the alias "tt". The methods only return the text and do not run it.
 */
package com.obbedex.housekeeping.webbase.module.contract.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractInfoGenSql
{
	protected static final Logger		logger			= LoggerFactory.getLogger(ContractInfoGenSql.class);

	/** Escapes a value for use inside a single-quoted SQL literal. */
	private static String escapeSqlLiteral(String value)
	{
		// Backslashes are doubled and each single quote is doubled, so O'Neil\ becomes O''Neil\\
		// inside the quoted literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Counts distinct contract ids, because the category join yields one row per matching goods
	 * link: a contract with three links in the category still counts once.
	 */
	public String genSql4ContractCount(Wheres wheres, String category)
	{
		Class<? extends IEntity> entityClass = ContractInfoEntity.class;
		Table tableAnnotation = entityClass.getAnnotation(Table.class);
		String tableName = tableAnnotation.name();

		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		// Throws IllegalArgumentException when no metadata is registered for the entity class.
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		@SuppressWarnings("unused")
				IEntityHelper helper = (IEntityHelper) metaPair.second;

		List<EntityField> lists = entityMeta.getQuery();
		StringBuffer sqlBuf = new StringBuffer();
		if (StringUtils.isNotEmpty(category))
		{
			// The category test is appended with " and", so it joins the ON condition; as an inner
			// join, contracts with no link in that category drop out of the count.
			String joinSql = "JOIN t_contract_goods_link cgT on tt.id = cgT.contract_id ";
			String subSql = "";
			if (StringUtils.isNotEmpty(category))
			{
				subSql += " and cgT.goods_category='" + escapeSqlLiteral(category) + "'";
			}
			sqlBuf.append(joinSql + subSql);
		}

		// The where text is appended after the join text, so the join has to be placed in the
		// buffer first.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		// With category A the result has the shape: select count(1) as count from (select distinct
		// tt.id from <table> as tt JOIN t_contract_goods_link cgT on tt.id = cgT.contract_id  and
		// cgT.goods_category='A'<where>) a.
		String sql = "select count(1) as count from (select distinct tt.id from " + tableName + " as tt " + sqlBuf.toString() + ") a";
		return sql;
	}

	/**
	 * Returns one query that sums actual_payment and payment over the matching contracts,
	 * optionally limited to contracts linked to a goods category.
	 */
	public String genStatsContractPaymentSql(Wheres wheres, String category)
	{
		Class<? extends IEntity> entityClass = ContractInfoEntity.class;
		Table tableAnnotation = entityClass.getAnnotation(Table.class);
		String tableName = tableAnnotation.name();

		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		IEntityMeta<?> entityMeta = metaPair.first;
		@SuppressWarnings("unused")
				IEntityHelper helper = (IEntityHelper) metaPair.second;

		StringBuffer sqlBuf = new StringBuffer();
		List<EntityField> lists = entityMeta.getQuery();

		sqlBuf.append("select ");
		sqlBuf.append(" sum(tt.actual_payment) as actualPayment, sum(tt.payment) as payment ");
		sqlBuf.append(" from " + tableName + " as tt ");
		if (StringUtils.isNotEmpty(category))
		{
			// The link rows are made distinct per contract and category, so each contract adds to
			// the sums once.
			String joinSql = "JOIN (select distinct contract_id, goods_category from t_contract_goods_link) CGT on tt.id = CGT.contract_id ";
			String subSql = "";
			if (StringUtils.isNotEmpty(category))
			{
				// The category test lands in the ON clause of the distinct subquery join, so only
				// link rows for this one category survive the join.
				subSql += " and CGT.goods_category='" + escapeSqlLiteral(category) + "'";
			}
			sqlBuf.append(joinSql + subSql);
		}

		// The where text comes last, after the select, from and optional join parts already in the
		// buffer.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		return sqlBuf.toString();
	}
}
