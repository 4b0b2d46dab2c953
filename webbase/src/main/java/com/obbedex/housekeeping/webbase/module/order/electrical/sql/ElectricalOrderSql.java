/*
 * Builds the SQL text for the two electrical-order report queries of IOrgElectricalOrderMapper.
 * Each method reads the table name from the entity's @Table annotation and the query fields from
 * SqlMapProvider's metadata. It joins distinct house-service rows when a category is given, then
 * appends the where fragment that Wheres produces for alias tt.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

public class ElectricalOrderSql {
	
	/**
	 * Counts orders; with a category, only orders that have a house-service row of that category
	 * with the same code and corp are counted.
	 */
	public String genSql4OrderCount(Wheres wheres, String category) {

		Class<? extends IEntity> entityClass = OrgElectricalOrderEntity.class;
		Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();

		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		// Throws IllegalArgumentException before any SQL is built if the entity has no registered
		// metadata.
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);

		IEntityMeta<?> entityMeta = metaPair.first;
		@SuppressWarnings("unused")
		IEntityHelper helper = metaPair.second;
		
		// 获得所有field
		List<EntityField> lists = entityMeta.getQuery();

		StringBuffer sqlBuf = new StringBuffer();

		// With a null or empty category no join is added, so every order that matches the where
		// clause is counted.
		if (StringUtils.isNotEmpty(category)) {
			String joinSql = "JOIN (select distinct eorderCode, corp_id, goods_category from t_order_houseservice) hsT on tt.code = hsT.eorderCode and tt.corp_id=hsT.corp_id ";
			String subSql = "";
			// category is bound as the mapper's second parameter
			if (StringUtils.isNotEmpty(category))
				subSql += " and hsT.goods_category=#{param2}";
			
			sqlBuf.append(joinSql+subSql);
		}
		
		// The where fragment goes after the join so the SQL keeps FROM, JOIN, WHERE order; alias
		// tt ties its fields to the order table.
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);
		
		// The outer query counts rows of the inner select; the joined house-service rows are made
		// distinct per order and category, so each order yields one row.
		String sql = "select count(1) as count from (select 1 from " + tableName+ " as tt " + sqlBuf.toString() + ") a";

		return sql;
		
	}

	/**
	 * Returns one query summing actual_payment and payment over matching orders as actualPayment
	 * and payment; when no order matches, the row still comes back with NULL sums.
	 */
	public String genStatsPaymentSql(Wheres wheres, String category) {
		Class<? extends IEntity> entityClass = OrgElectricalOrderEntity.class;
		Table atable = entityClass.getAnnotation(Table.class);
		String tableName = atable.name();

		Pair<IEntityMeta<?>, IEntityHelper> metaPair = SqlMapProvider.getMetaPair(entityClass);
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);

		IEntityMeta<?> entityMeta = metaPair.first;
		@SuppressWarnings("unused")
		IEntityHelper helper = metaPair.second;

		StringBuffer sqlBuf = new StringBuffer();
		// 获得所有field
		List<EntityField> lists = entityMeta.getQuery();
		sqlBuf.append("select sum(tt.actual_payment) as actualPayment, sum(tt.payment) as payment ");
		sqlBuf.append(" from "+tableName +" as tt ");
		
		// The joined subquery is distinct per code, corp and category, and the category is pinned
		// to one value, so each order matches at most one row and its payments are summed once.
		if (StringUtils.isNotEmpty(category)) {
			String joinSql = "JOIN (select distinct eorderCode, corp_id, goods_category from t_order_houseservice) hsT on tt.code = hsT.eorderCode and tt.corp_id=hsT.corp_id ";
			String subSql = "";
			// category is bound as the mapper's second parameter
			if (StringUtils.isNotEmpty(category))
				subSql += " and hsT.goods_category=#{param2}";
			
			sqlBuf.append(joinSql+subSql);
		}
		
		String wheresql = wheres.validateWhere(lists, "tt");
		sqlBuf.append(wheresql);

		return sqlBuf.toString();		
	}

}
