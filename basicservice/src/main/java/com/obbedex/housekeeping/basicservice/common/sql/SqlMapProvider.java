package com.obbedex.housekeeping.basicservice.common.sql;

import com.google.common.base.Preconditions;
import com.obbedex.dal.base.Pair;
import com.obbedex.dal.db.EntityMetaSet;
import com.obbedex.dal.db.IEntityHelper;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;
import java.util.Set;

import javax.persistence.Table;

/**
 * Builds full SQL statements for the entities of the DAL entity set from a Wheres; the statements
 * are run by the DAOs' QUERY4SQL methods.
 */
public class SqlMapProvider {

	/**
	 * Static and shared by all callers; setEntityClassSet and getMetaPair both add to it.
	 */
	private static final EntityMetaSet META_SET = new EntityMetaSet();

	@SuppressWarnings("rawtypes")
	public static void setEntityClassSet(Set<Class> entityClassSet) {
		for (Class cls : entityClassSet)
			META_SET.add(cls);
	}

	/** meta of an entity class; a class not in the entity set is added on first use */
	public static Pair<IEntityMeta<?>, IEntityHelper> getMetaPair(Class<?> entityClass) {
		Pair<IEntityMeta<?>, IEntityHelper> pair = META_SET.getMetaPair(entityClass);
		if (pair == null) {
			META_SET.add(entityClass);
			// If adding yields no meta, null is returned; fields turns that into an
			// IllegalArgumentException.
			pair = META_SET.getMetaPair(entityClass);
		}
		return pair;
	}

	/** " alias.col1 as attr1,alias.col2 as attr2..." of the fields, to follow "select" */
	@SuppressWarnings("rawtypes")
	public static String getSelectSql(List<EntityField> fields, String alias) {
		// A null or empty alias leaves the column names unqualified.
		String prefix = alias == null || alias.isEmpty() ? "" : alias + ".";
		StringBuilder sql = new StringBuilder();
		for (EntityField f : fields)
			sql.append(sql.length() > 0 ? "," : " ").append(prefix).append(f.getColumnName()).append(" as ").append(f.getAttribueName());
		return sql.toString();
	}

	public static String selectWhereData(Class<?> entityClass, Wheres where, Integer pageNo, Integer pageSize) {
		return selectWithGroupByWhereData(entityClass, where, null, null, null, pageNo, pageSize);
	}

	/**
	 * select of the columns (all mapped columns when empty) of the entity's table as tt, joined by
	 * joinSql, filtered by where, grouped by groupBy ("group by ..."), sorted and paged (zero-based
	 * pageNo; without pageSize no limit and no default order, so callers may append " and ...").
	 */
	@SuppressWarnings("rawtypes")
	public static String selectWithGroupByWhereData(Class<?> entityClass, Wheres where, String joinSql, String columns,
			String groupBy, Integer pageNo, Integer pageSize) {
		List<EntityField> fields = fields(entityClass);
		StringBuilder sql = new StringBuilder("select");
		// Custom columns replace the mapped list whole and get a leading space to follow "select".
		sql.append(columns == null || columns.trim().isEmpty() ? getSelectSql(fields, "tt") : " " + columns);
		// The alias tt is fixed, so joinSql, columns, groupBy and the where text must name the
		// main table as tt.
		sql.append(" from ").append(tableName(entityClass)).append(" as tt ");
		if (joinSql != null)
			sql.append(joinSql).append(" ");
		sql.append(where.validateWhere(fields, "tt"));
		if (groupBy != null)
			sql.append(" ").append(groupBy).append(" ");
		// Whether paging is on is passed, so the order part can depend on it.
		sql.append(where.validateOrder(fields, pageSize != null, "tt"));
		if (pageSize != null)
			sql.append(" limit ").append((pageNo == null ? 0 : pageNo) * pageSize).append(", ").append(pageSize);
		return sql.toString();
	}

	public static String selectWhereCount(Class<?> entityClass, Wheres where) {
		return selectWhereCount2(entityClass, where, null);
	}

	/** number of rows of the entity's table as tt, joined by joinSql and filtered by where */
	public static String selectWhereCount2(Class<?> entityClass, Wheres where, String joinSql) {
		// The derived table needs its own alias in MySQL, hence the closing "a".
		StringBuilder sql = new StringBuilder("select count(1) as count from (select 1 from ");
		sql.append(tableName(entityClass)).append(" as tt ");
		if (joinSql != null)
			sql.append(joinSql).append(" ");
		// The same where text as the data select, so for one Wheres and joinSql the count matches
		// the pages.
		sql.append(where.validateWhere(fields(entityClass), "tt"));
		return sql.append(") a").toString();
	}

	@SuppressWarnings("rawtypes")
	private static List<EntityField> fields(Class<?> entityClass) {
		Pair<IEntityMeta<?>, IEntityHelper> metaPair = getMetaPair(entityClass);
		// An entity with no meta fails with IllegalArgumentException naming the class.
		Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);
		return metaPair.first.getQuery();
	}

	private static String tableName(Class<?> entityClass) {
		Table table = entityClass.getAnnotation(Table.class);
		// Every entity needs @Table, whose name is used verbatim as the table.
		Preconditions.checkArgument(table != null, "No @Table on the Entity " + entityClass);
		return table.name();
	}
}
