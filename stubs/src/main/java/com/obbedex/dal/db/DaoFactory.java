// Stand-in for the maker's framework: builds a dynamic proxy for each @Dao interface, running its SQL over Spring JDBC.
package com.obbedex.dal.db;

import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.dal.db.annotation.Sql;
import com.obbedex.dal.db.annotation.SqlParam;
import com.obbedex.dal.orm.EntityField;
import com.obbedex.mycommon.orm.IEntity;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

@Singleton
public class DaoFactory {

	private final NamedParameterJdbcTemplate jdbc;
	private final EntityMetaSet metas = new EntityMetaSet();

	@Inject
	public DaoFactory(DataSource dataSource) {
		this.jdbc = new NamedParameterJdbcTemplate(dataSource);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <D> D create(Class<D> daoClass) {
		Dao dao = daoClass.getAnnotation(Dao.class);
		if (dao == null)
			throw new IllegalArgumentException("No @Dao on " + daoClass.getName());
		BaseDao base = new BaseDao(metas.meta(dao.entityClass()));
		return daoClass.cast(Proxy.newProxyInstance(daoClass.getClassLoader(), new Class<?>[] { daoClass }, (p, m, args) -> {
			Sql sql = m.getAnnotation(Sql.class);
			if (sql != null)
				return base.run(sql, m, args);
			try {
				return m.invoke(base, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	private static String q(String name) {
		return "`" + name + "`";
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class BaseDao<T extends IEntity> implements IDao<T> {
		final EntityMetaSet.Meta<T> meta;
		final String table;
		final String columns;

		BaseDao(EntityMetaSet.Meta<T> meta) {
			this.meta = meta;
			this.table = q(meta.table);
			this.columns = meta.columns.stream().map(f -> q(((EntityField) f).getColumnName())).collect(Collectors.joining(","));
		}

		private String where(T example, MapSqlParameterSource ps) {
			StringJoiner w = new StringJoiner(" and ", " where ", "").setEmptyValue("");
			if (example != null)
				for (EntityField f : meta.columns) {
					Object v = f.getValue(example);
					if (v != null) {
						w.add(q(f.getColumnName()) + "=:" + f.getAttribueName());
						ps.addValue(f.getAttribueName(), v);
					}
				}
			return w.toString();
		}

		@Override
		public List<T> find(T example, Integer from, Integer size) {
			return find2(example, null, from, size);
		}

		@Override
		public List<T> find2(T example, String orderBy, Integer from, Integer size) {
			MapSqlParameterSource ps = new MapSqlParameterSource();
			StringBuilder sql = new StringBuilder("select ").append(columns).append(" from ").append(table).append(where(example, ps));
			if (orderBy != null && !orderBy.trim().isEmpty())
				sql.append(" order by ").append(orderBy);
			if (size != null) {
				sql.append(" limit :_from, :_size");
				ps.addValue("_from", from == null ? 0 : from).addValue("_size", size);
			}
			return jdbc.query(sql.toString(), ps, meta);
		}

		@Override
		public long count(T example) {
			MapSqlParameterSource ps = new MapSqlParameterSource();
			return jdbc.queryForObject("select count(*) from " + table + where(example, ps), ps, Long.class);
		}

		@Override
		public T get(Long id) {
			List<T> l = jdbc.query("select " + columns + " from " + table + " where " + q(meta.id.getColumnName()) + "=:_id",
					new MapSqlParameterSource("_id", id), meta);
			return l.isEmpty() ? null : l.get(0);
		}

		@Override
		public T save(T entity) {
			MapSqlParameterSource ps = new MapSqlParameterSource();
			StringJoiner cols = new StringJoiner(",", "(", ")"), vals = new StringJoiner(",", "(", ")");
			for (EntityField f : meta.columns) {
				Object v = f.getValue(entity);
				if (v != null) {
					cols.add(q(f.getColumnName()));
					vals.add(":" + f.getAttribueName());
					ps.addValue(f.getAttribueName(), v);
				}
			}
			KeyHolder kh = new GeneratedKeyHolder();
			jdbc.update("insert into " + table + cols + " values " + vals, ps, kh);
			if (entity.getId() == null && kh.getKey() != null)
				entity.setId(kh.getKey().longValue());
			return entity;
		}

		@Override
		public List<T> saveList(List<T> entities) {
			for (T e : entities)
				save(e);
			return entities;
		}

		@Override
		public boolean update(T entity) {
			MapSqlParameterSource ps = new MapSqlParameterSource("_id", entity.getId());
			StringJoiner set = new StringJoiner(",");
			for (EntityField f : meta.columns) {
				Object v = f.getValue(entity);
				if (f != meta.id && v != null) {
					set.add(q(f.getColumnName()) + "=:" + f.getAttribueName());
					ps.addValue(f.getAttribueName(), v);
				}
			}
			if (set.length() == 0)
				return false;
			return jdbc.update("update " + table + " set " + set + " where " + q(meta.id.getColumnName()) + "=:_id", ps) > 0;
		}

		@Override
		public boolean delete(Long id) {
			return jdbc.update("delete from " + table + " where " + q(meta.id.getColumnName()) + "=:_id", new MapSqlParameterSource("_id", id)) > 0;
		}

		@Override
		public Long getCountBySql3(Class<T> entityClass, String fullSql) {
			return jdbc.getJdbcTemplate().queryForObject(fullSql, Long.class);
		}

		@Override
		public List<T> getEntityListBySql(Class<T> entityClass, String fullSql) {
			return jdbc.getJdbcTemplate().query(fullSql, metas.meta(entityClass));
		}

		Object run(Sql sql, Method m, Object[] args) {
			MapSqlParameterSource ps = new MapSqlParameterSource();
			String fullSql = null;
			Annotation[][] pa = m.getParameterAnnotations();
			for (int i = 0; i < pa.length; i++) {
				SqlParam p = null;
				for (Annotation a : pa[i])
					if (a instanceof SqlParam)
						p = (SqlParam) a;
				if (p != null)
					ps.addValue(p.value(), args[i]);
				else if (fullSql == null && args[i] instanceof String)
					fullSql = (String) args[i];
			}
			Class<?> rt = m.getReturnType();
			switch (sql.type()) {
			case QUERY_ENTITY:
				String cols = sql.columns().trim().isEmpty() ? columns : sql.columns();
				return jdbc.query("select " + cols + " from " + table + " " + sql.condition(), ps, meta);
			case QUERY_COUNT:
				return number(jdbc.queryForObject("select " + sql.columns() + " from " + table + " " + sql.condition(), ps, Long.class), rt);
			case QUERY4SQL_ENTITY:
				return jdbc.getJdbcTemplate().query(fullSql, meta);
			case QUERY4SQL_COUNT:
				return number(jdbc.getJdbcTemplate().queryForObject(fullSql, Long.class), rt);
			case DELETE:
				return number(jdbc.update("delete from " + table + " " + sql.condition(), ps), rt);
			default:
				return number(jdbc.update("update " + table + " set " + sql.columns() + " " + sql.condition(), ps), rt);
			}
		}
	}

	private static Object number(Number n, Class<?> rt) {
		if (rt == void.class)
			return null;
		if (n == null)
			return rt.isPrimitive() ? number(0, rt) : null;
		if (rt == int.class || rt == Integer.class)
			return n.intValue();
		if (rt == long.class || rt == Long.class)
			return n.longValue();
		return n;
	}
}
