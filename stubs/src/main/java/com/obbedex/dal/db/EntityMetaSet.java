// Stand-in for the maker's framework: resolves and caches the column mapping of entity classes.
package com.obbedex.dal.db;

import com.obbedex.dal.base.Pair;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.dal.orm.IEntityMeta;
import com.obbedex.mycommon.orm.IEntity;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.JdbcUtils;

import javax.persistence.Column;
import javax.persistence.Table;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class EntityMetaSet {

	private final Map<Class<?>, Meta<?>> metas = new ConcurrentHashMap<>();

	public void add(Class<?> entity) {
		meta(entity);
	}

	/** null for a class that was not added */
	public Pair<IEntityMeta<?>, IEntityHelper> getMetaPair(Class<?> entity) {
		Meta<?> m = metas.get(entity);
		return m == null ? null : new Pair<IEntityMeta<?>, IEntityHelper>(m, m);
	}

	@SuppressWarnings("unchecked")
	<T> Meta<T> meta(Class<T> entity) {
		return (Meta<T>) metas.computeIfAbsent(entity, Meta::new);
	}

	/**
	 * Table from @Table (on the class or a superclass). Every bean property (getter and setter) is
	 * read from result rows by column or property name; it is a mapped column when it has @Column
	 * (getter or field), is the id, or its declaring class uses no @Column at all (then snake_case).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static class Meta<T> implements IEntityMeta<T>, IEntityHelper, RowMapper<T> {
		final Class<T> type;
		final String table;
		final List<EntityField> columns = new ArrayList<>();
		final Map<String, EntityField> byName = new HashMap<>();
		EntityField<T> id;

		Meta(Class<T> type) {
			this.type = type;
			Table t = null;
			for (Class<?> c = type; c != null && t == null; c = c.getSuperclass())
				t = c.getAnnotation(Table.class);
			table = t == null ? null : t.name();
			try {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
					Method r = pd.getReadMethod(), w = pd.getWriteMethod();
					if (r == null || w == null)
						continue;
					Column col = r.getAnnotation(Column.class);
					Field f = field(r.getDeclaringClass(), pd.getName());
					if (col == null && f != null)
						col = f.getAnnotation(Column.class);
					String name = col != null && !col.name().isEmpty() ? col.name() : pd.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
					EntityField<T> ef = new EntityField<>(name, pd.getName(), r, w);
					byName.put(pd.getName().toLowerCase(), ef);
					byName.put(name.toLowerCase(), ef);
					if ("id".equals(pd.getName()))
						id = ef;
					if (col != null || ef == id || !usesColumn(r.getDeclaringClass()))
						columns.add(ef);
				}
			} catch (java.beans.IntrospectionException e) {
				throw new IllegalArgumentException(e);
			}
		}

		private static Field field(Class<?> c, String name) {
			for (; c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(name))
						return f;
			return null;
		}

		private static boolean usesColumn(Class<?> c) {
			return Stream.concat(Stream.of(c.getDeclaredMethods()), Stream.of(c.getDeclaredFields()))
					.anyMatch(e -> ((AnnotatedElement) e).isAnnotationPresent(Column.class));
		}

		@Override
		public List<EntityField> getQuery() {
			return columns;
		}

		@Override
		public SqlParameterSource toSource(IEntity entity) {
			MapSqlParameterSource ps = new MapSqlParameterSource();
			for (EntityField f : columns)
				ps.addValue(f.getAttribueName(), f.getValue(entity));
			return ps;
		}

		@Override
		public T mapRow(ResultSet rs, int rowNum) throws SQLException {
			T e;
			try {
				e = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String label = JdbcUtils.lookupColumnName(md, i).toLowerCase();
				EntityField f = byName.get(label);
				if (f == null)
					f = byName.get(label.replace("_", ""));
				if (f == null)
					continue;
				Object v = JdbcUtils.getResultSetValue(rs, i, f.getType());
				if (v != null)
					f.setValue(e, v);
			}
			return e;
		}
	}
}
