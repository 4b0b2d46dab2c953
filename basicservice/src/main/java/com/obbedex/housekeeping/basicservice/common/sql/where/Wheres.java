/*
 * Chained calls append to one item list in call order. validateWhere and validateOrder are later
 * given the entity's mapped fields and a table alias, and every key is resolved to a column only
 * then, so an unknown key fails at rendering time.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

import com.obbedex.dal.orm.EntityField;
import com.obbedex.housekeeping.basicservice.common.sql.order.OrderAsc;
import com.obbedex.housekeeping.basicservice.common.sql.order.OrderDesc;
import com.obbedex.housekeeping.basicservice.common.sql.order.Orderby;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Conditions, sort keys and grouping of a query, keyed by entity attribute names. Conditions are
 * joined with AND; the or* conditions and or() groups join the one before with OR; and()/or()
 * groups are put in brackets. validateWhere/validateOrder turn them into SQL on the entity's
 * columns, values written as SQL literals; a condition whose value is null is left out.
 */
public class Wheres {

	/**
	 * Mixes BaseWh conditions and nested AndWheres/OrWheres groups in call order; that order
	 * decides the connectors.
	 */
	private final List<Object> items = new ArrayList<Object>();
	private final List<Orderby> orders = new ArrayList<Orderby>();
	private String groupBy;

	public static Wheres where() {
		return new Wheres();
	}

	private Wheres add(Object item) {
		items.add(item);
		return this;
	}

	public Wheres equal(String key, Object value) {
		return add(new WhEqual(key, value));
	}

	public Wheres notEqual(String key, Object value) {
		return add(new WhNotEqual(key, value));
	}

	public Wheres gt(String key, Object value) {
		return add(new WhGt(key, value));
	}

	public Wheres lt(String key, Object value) {
		return add(new WhLt(key, value));
	}

	public Wheres like(String key, Object value) {
		return add(new WhLike(key, value));
	}

	public Wheres isNull(String key) {
		return add(new WhIsNull(key));
	}

	public Wheres notNull(String key) {
		return add(new WhNotNull(key));
	}

	public Wheres in(String key, Collection<?> values) {
		return add(new WhIn(key, values));
	}

	public Wheres notIn(String key, Collection<?> values) {
		return add(new WhNotIn(key, values));
	}

	/**
	 * Joins with the item before it by or; with columns a, b, c and alias tt,
	 * equal("a",1).orEqual("b",2).equal("c",3) gives tt.a=1 or tt.b=2 and tt.c=3 without brackets,
	 * so SQL evaluates the and first.
	 */
	public Wheres orEqual(String key, Object value) {
		return add(new WhOrEqual(key, value));
	}

	public Wheres orGt(String key, Object value) {
		return add(new WhOrGt(key, value));
	}

	public Wheres orLt(String key, Object value) {
		return add(new WhOrLt(key, value));
	}

	public Wheres orLike(String key, Object value) {
		return add(new WhOrLike(key, value));
	}

	public Wheres orIsNull(String key) {
		return add(new WhOrIsNull(key));
	}

	public Wheres and(Wheres wheres) {
		// Takes over the items the other Wheres has now, but not its sort keys or groupBy; items
		// added to it afterwards are not seen.
		AndWheres group = new AndWheres();
		((Wheres) group).items.addAll(wheres.items);
		return add(group);
	}

	public Wheres or(Wheres wheres) {
		// Same as and(), but the bracketed group joins the item before it with or.
		OrWheres group = new OrWheres();
		((Wheres) group).items.addAll(wheres.items);
		return add(group);
	}

	public Wheres orderDesc(String key) {
		orders.add(new OrderDesc(key));
		return this;
	}

	public Wheres orderAsc(String key) {
		orders.add(new OrderAsc(key));
		return this;
	}

	/** raw SQL of the group by list, e.g. "org_id,org_type" */
	public Wheres groupBy(String columns) {
		this.groupBy = columns;
		return this;
	}

	/** " where ... " (" where 1=1 " without conditions), so callers may append " and ..." */
	public String validateWhere(List<EntityField> fields, String alias) {
		String cond = condition(fields, alias);
		return " where " + (cond.isEmpty() ? "1=1" : cond) + " ";
	}

	/** " group by ... order by ... "; with no sort key and addDefault the newest id comes first */
	public String validateOrder(List<EntityField> fields, boolean addDefault, String alias) {
		StringBuilder sql = new StringBuilder();
		// A blank groupBy is ignored; group by must come before order by in SQL, so it is written
		// first.
		if (groupBy != null && !groupBy.trim().isEmpty())
			sql.append(" group by ").append(groupBy);
		// The first key opens order by and later keys are comma separated, e.g. tt.a desc, tt.b
		// asc.
		for (Orderby order : orders)
			sql.append(sql.indexOf(" order by ") < 0 ? " order by " : ", ").append(column(fields, order.getKey(), alias))
					.append(order instanceof OrderDesc ? " desc" : " asc");
		// The default sort needs an id field; without one, column throws.
		if (orders.isEmpty() && addDefault)
			sql.append(" order by ").append(column(fields, "id", alias)).append(" desc");
		return sql.append(" ").toString();
	}

	private String condition(List<EntityField> fields, String alias) {
		StringBuilder sql = new StringBuilder();
		for (Object item : items) {
			// A nested group renders its own items with the same fields and alias.
			String cond = item instanceof Wheres ? ((Wheres) item).condition(fields, alias) : condition((BaseWh) item, fields, alias);
			// Empty results, from null values or empty groups, are skipped so that no dangling
			// and/or is left.
			if (cond.isEmpty())
				continue;
			// The connector belongs to the later item; the first rendered item gets none, so a
			// leading or* condition is just the first term.
			if (sql.length() > 0)
				sql.append(isOr(item) ? " or " : " and ");
			sql.append(item instanceof Wheres ? "(" + cond + ")" : cond);
		}
		return sql.toString();
	}

	private static boolean isOr(Object item) {
		return item instanceof OrWheres || item instanceof WhOrEqual || item instanceof WhOrGt || item instanceof WhOrLt
				|| item instanceof WhOrLike || item instanceof WhOrIsNull;
	}

	private static String condition(BaseWh wh, List<EntityField> fields, String alias) {
		Object v = wh.getValue();
		// A null value drops the condition, except for the null tests, which carry no value.
		if (v == null && !(wh instanceof WhIsNull || wh instanceof WhOrIsNull || wh instanceof WhNotNull))
			return "";
		String col = column(fields, wh.getKey(), alias);
		if (wh instanceof WhEqual || wh instanceof WhOrEqual)
			return col + "=" + literal(v);
		if (wh instanceof WhNotEqual)
			return col + "<>" + literal(v);
		if (wh instanceof WhGt || wh instanceof WhOrGt)
			return col + ">" + literal(v);
		if (wh instanceof WhLt || wh instanceof WhOrLt)
			return col + "<" + literal(v);
		if (wh instanceof WhLike || wh instanceof WhOrLike)
			return col + " like " + literal("%" + v + "%");
		if (wh instanceof WhLikeLeft)
			return col + " like " + literal("%" + v);
		if (wh instanceof WhLikeRight)
			return col + " like " + literal(v + "%");
		if (wh instanceof WhIsNull || wh instanceof WhOrIsNull)
			return col + " is null";
		if (wh instanceof WhNotNull)
			return col + " is not null";
		// Remaining conditions are treated as collections: in for WhIn, not in otherwise.
		Collection<?> values = (Collection<?>) v;
		boolean in = wh instanceof WhIn;
		// An empty list would be invalid SQL, so in becomes the always-false 1=0 and not in
		// becomes the always-true 1=1.
		if (values == null || values.isEmpty())
			return in ? "1=0" : "1=1";
		StringBuilder list = new StringBuilder();
		for (Object value : values)
			list.append(list.length() > 0 ? "," : "").append(literal(value));
		return col + (in ? " in (" : " not in (") + list + ")";
	}

	private static String column(List<EntityField> fields, String key, String alias) {
		String prefix = alias == null || alias.isEmpty() ? "" : alias + ".";
		// Matches the attribute or the column name, ignoring case; the first match wins and its
		// column name is used, e.g. tt.org_id.
		for (EntityField f : fields)
			if (f.getAttribueName().equalsIgnoreCase(key) || f.getColumnName().equalsIgnoreCase(key))
				return prefix + f.getColumnName();
		// Unknown keys fail the whole render instead of being passed through.
		throw new IllegalArgumentException("No column for the field " + key);
	}

	private static String literal(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Number)
			return v.toString();
		if (v instanceof Boolean)
			return (Boolean) v ? "1" : "0";
		// Dates are formatted in the JVM's default time zone.
		if (v instanceof Date)
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
		// Other values are quoted from toString with backslashes and single quotes doubled, e.g.
		// O'Neil becomes 'O''Neil'.
		return "'" + v.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
