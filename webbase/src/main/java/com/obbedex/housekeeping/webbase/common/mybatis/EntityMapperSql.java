/*
 * Builds the SQL strings for EntityMapper's statements at call time. Every statement starts from
 * the field list that SqlMapProvider's metadata gives for the entity class and from the class's
 * @Table name, so an unannotated class fails before any SQL is built. Entity values never enter
 * the text: they appear as #{...} placeholders that MyBatis binds, with an arg0. prefix whenever
 * the entity is one of several mapper parameters. Caller-given strings such as whereCond,
 * orderCond, extendedWhere and extendOrderCond are concatenated into the text as they are.
 */
package com.obbedex.housekeeping.webbase.common.mybatis;

import com.obbedex.dal.orm.EntityField;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;
import java.util.Map;

import javax.persistence.Table;

/**
 * SQL of the EntityMapper operations, built from the entity's mapped columns; entity values are
 * bound as MyBatis parameters, Wheres conditions come as literals from Wheres.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EntityMapperSql {

	private static List<EntityField> fields(Class<?> entityClass) {
		return SqlMapProvider.getMetaPair(entityClass).first.getQuery();
	}

	private static String table(Class<?> entityClass) {
		Table table = entityClass.getAnnotation(Table.class);
		if (table == null)
			throw new IllegalArgumentException("No @Table on the Entity " + entityClass);
		return table.name();
	}

	// Each column is aliased to its attribute name, e.g. a column user_id for attribute userId
	// gives user_id AS userId, so MyBatis can map results onto properties by name.
	private static String columns(Class<?> entityClass) {
		StringBuilder sql = new StringBuilder();
		for (EntityField f : fields(entityClass))
			sql.append(sql.length() > 0 ? "," : "").append(f.getColumnName()).append(" AS ").append(f.getAttribueName());
		return sql.toString();
	}

	/** "col=#{prefix.attr}" of the non-null properties (id left out when skipId), joined by sep */
	private static String assign(Object entity, String prefix, String sep, boolean skipId) {
		// Null properties are skipped, so update leaves those columns untouched and find or
		// getCount do not filter on them; e.g. userId=5 with name null, prefix arg0. and separator
		// and gives user_id=#{arg0.userId}.
		StringBuilder sql = new StringBuilder();
		for (EntityField f : fields(entity.getClass())) {
			if ((skipId && "id".equals(f.getAttribueName())) || f.getValue(entity) == null)
				continue;
			sql.append(sql.length() > 0 ? sep : "").append(f.getColumnName()).append("=#{").append(prefix).append(f.getAttribueName()).append("}");
		}
		return sql.toString();
	}

	// pageNum 2 with pageSize 10 gives limit 20, 10; a null pageNum means page 0, and a null
	// pageSize means no limit at all.
	private static String limit(Integer pageNum, Integer pageSize) {
		if (pageSize == null)
			return "";
		return " limit " + (pageNum == null ? 0 : pageNum) * pageSize + ", " + pageSize;
	}

	// withId false drops id so the database assigns it; null properties are left out of both
	// lists, so their columns take the table defaults.
	private static String insert(Object entity, boolean withId) {
		StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
		for (EntityField f : fields(entity.getClass())) {
			if ((!withId && "id".equals(f.getAttribueName())) || f.getValue(entity) == null)
				continue;
			cols.append(cols.length() > 0 ? "," : "").append(f.getColumnName());
			vals.append(vals.length() > 0 ? "," : "").append("#{").append(f.getAttribueName()).append("}");
		}
		return "insert into " + table(entity.getClass()) + " (" + cols + ") values (" + vals + ")";
	}

	public String get(Class<?> entityClass, Long id) {
		return "select " + columns(entityClass) + " from " + table(entityClass) + " where id=#{arg1}";
	}

	public String save(Object entity) {
		return insert(entity, false);
	}

	public String save2(Object entity) {
		return insert(entity, true);
	}

	public String savelist(Map<String, Object> param) {
		List<Object> list = (List<Object>) param.get("list");
		// Columns come from the first element's class, so an empty list throws
		// IndexOutOfBoundsException; unlike insert, null values are not skipped and every non-id
		// column is written for each row.
		List<EntityField> fields = fields(list.get(0).getClass());
		StringBuilder cols = new StringBuilder(), rows = new StringBuilder();
		for (EntityField f : fields)
			if (!"id".equals(f.getAttribueName()))
				cols.append(cols.length() > 0 ? "," : "").append(f.getColumnName());
		// Each row's placeholders index into the list, e.g. two entities give
		// (#{list[0].attr},...),(#{list[1].attr},...).
		for (int i = 0; i < list.size(); i++) {
			StringBuilder vals = new StringBuilder();
			for (EntityField f : fields)
				if (!"id".equals(f.getAttribueName()))
					vals.append(vals.length() > 0 ? "," : "").append("#{list[").append(i).append("].").append(f.getAttribueName()).append("}");
			rows.append(i > 0 ? "," : "").append("(").append(vals).append(")");
		}
		return "insert into " + table(list.get(0).getClass()) + " (" + cols + ") values " + rows;
	}

	public String update(Object entity) {
		// A single-parameter statement, so placeholders carry no prefix; at least one non-id
		// property must be non-null or the set clause is empty.
		return "update " + table(entity.getClass()) + " set " + assign(entity, "", ",", true) + " where id=#{id}";
	}

	public String update2(Object entity, Wheres wheres) {
		// The entity is arg0 beside the Wheres, hence the prefix; the condition text from
		// validateWhere is appended straight after the set clause, with no keyword added here.
		return "update " + table(entity.getClass()) + " set " + assign(entity, "arg0.", ",", true) + wheres.validateWhere(fields(entity.getClass()), null);
	}

	public String delete(Object entity) {
		return "delete from " + table(entity.getClass()) + " where id=#{id}";
	}

	public String find(Object entity, String orderCond, Integer pageNum, Integer pageSize) {
		// An entity with all properties null gives no where clause and so selects the whole table,
		// paged by limit.
		String cond = assign(entity, "arg0.", " and ", false);
		return "select " + columns(entity.getClass()) + " from " + table(entity.getClass()) + (cond.isEmpty() ? "" : " where " + cond)
				+ (orderCond == null || orderCond.trim().isEmpty() ? "" : " order by " + orderCond) + limit(pageNum, pageSize);
	}

	public String getCount(Object entity) {
		String cond = assign(entity, "", " and ", false);
		return "select count(1) from " + table(entity.getClass()) + (cond.isEmpty() ? "" : " where " + cond);
	}

	public String getEntityList(Class<?> entityClass, String whereCond, String orderCond, Integer pageNum, Integer pageSize) {
		return "select " + columns(entityClass) + " from " + table(entityClass) + (whereCond == null || whereCond.trim().isEmpty() ? "" : " where " + whereCond)
				+ (orderCond == null || orderCond.trim().isEmpty() ? "" : " order by " + orderCond) + limit(pageNum, pageSize);
	}

	public String getEntityCount(Class<?> entityClass, String whereCond) {
		return "select count(1) from " + table(entityClass) + (whereCond == null || whereCond.trim().isEmpty() ? "" : " where " + whereCond);
	}

	public String getWhereEntityList(Class<?> entityClass, Wheres wheres, Integer pageNum, Integer pageSize) {
		return getWhereEntityList3(entityClass, wheres, null, null, pageNum, pageSize);
	}

	/** the Wheres condition, and extendedWhere (raw SQL) when given */
	private static String where(List<EntityField> fields, Wheres wheres, String extendedWhere) {
		// extendedWhere is added with a leading and, so it narrows the Wheres condition rather
		// than starting one of its own.
		return wheres.validateWhere(fields, null) + (empty(extendedWhere) ? "" : " and " + extendedWhere + " ");
	}

	private static boolean empty(String sql) {
		return sql == null || sql.trim().isEmpty();
	}

	public String getCountWhere2(Class<?> entityClass, Wheres wheres, String extendedWhere) {
		// The count is taken over an inner select aliased a rather than directly on the table.
		return "select count(1) from (select 1 from " + table(entityClass) + where(fields(entityClass), wheres, extendedWhere) + ") a";
	}

	public String getWhereEntityList2(Class<?> entityClass, Wheres wheres, String extendOrderCond, Integer pageNum, Integer pageSize) {
		return getWhereEntityList3(entityClass, wheres, null, extendOrderCond, pageNum, pageSize);
	}

	/** rows of the conditions, sorted by extendOrderCond (raw SQL) first, then by the Wheres order */
	public String getWhereEntityList3(Class<?> entityClass, Wheres wheres, String extendedWhere, String extendOrderCond, Integer pageNum, Integer pageSize) {
		List<EntityField> fields = fields(entityClass);
		String order = wheres.validateOrder(fields, true, null);
		// extendOrderCond goes ahead of the Wheres order, e.g. order by id desc with
		// extendOrderCond sort asc becomes order by sort asc,id desc; with no Wheres order it
		// becomes the only order by.
		if (!empty(extendOrderCond))
			order = order.contains(" order by ") ? order.replaceFirst(" order by ", " order by " + extendOrderCond + ",") : order + " order by " + extendOrderCond;
		return "select " + columns(entityClass) + " from " + table(entityClass) + where(fields, wheres, extendedWhere) + order + limit(pageNum, pageSize);
	}

	public String deleteWhere(Class<?> entityClass, Wheres wheres) {
		return "delete from " + table(entityClass) + wheres.validateWhere(fields(entityClass), null);
	}

	public String bySql(String sql) {
		return sql;
	}
}
