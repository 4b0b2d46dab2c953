/*
 * Declares the generic MyBatis mapper whose statements are SQL text produced at call time by
 * provider methods, mostly in EntityMapperSql and for two methods in SqlMapProvider. Methods that
 * take an entityClass pass it to the provider so the table and columns come from that class; the
 * others use the entity's own class. The provider method's parameters line up with the mapper's,
 * so parameter order here fixes names such as arg0 and arg1 used in the generated SQL.
 */
package com.obbedex.housekeeping.webbase.common.mybatis;

import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * MyBatis mapper of one entity table; the SQL is built by EntityMapperSql from the entity's columns.
 */
public interface EntityMapper<T> {

	/**
	 * id is the second parameter, which the generated SQL reads as #{arg1}.
	 */
	@SelectProvider(type = EntityMapperSql.class, method = "get")
	T get(Class<?> entityClass, Long id);

	/**
	 * The generated key is written back into the entity's id property; save2 inserts a given id
	 * instead and fetches no key.
	 */
	@InsertProvider(type = EntityMapperSql.class, method = "save")
	@Options(useGeneratedKeys = true, keyProperty = "id")
	long save(T entity);

	@InsertProvider(type = EntityMapperSql.class, method = "save2")
	long save2(T entity);

	/**
	 * MyBatis names a lone List parameter "list", which the provider reads from its parameter map.
	 */
	@InsertProvider(type = EntityMapperSql.class, method = "savelist")
	long savelist(List<T> entitylist);

	@UpdateProvider(type = EntityMapperSql.class, method = "update")
	long update(T entity);

	@UpdateProvider(type = EntityMapperSql.class, method = "update2")
	long update2(T entity, Wheres wheres);

	@DeleteProvider(type = EntityMapperSql.class, method = "delete")
	long delete(T entity);

	/**
	 * Non-null properties of the entity become equality filters; pageNum is a zero-based page
	 * index used only when pageSize is given.
	 */
	@SelectProvider(type = EntityMapperSql.class, method = "find")
	List<T> find(T entity, String orderCond, Integer pageNum, Integer pageSize);

	@SelectProvider(type = EntityMapperSql.class, method = "getCount")
	long getCount(T entity);

	@SelectProvider(type = EntityMapperSql.class, method = "getEntityList")
	List<T> getEntityList(Class<?> entityClass, String whereCond, String orderCond, Integer pageNum, Integer pageSize);

	@SelectProvider(type = EntityMapperSql.class, method = "getEntityCount")
	long getEntityCount(Class<?> entityClass, String whereCond);

	@SelectProvider(type = SqlMapProvider.class, method = "selectWhereCount")
	long getCountWhere(Class<?> entityClass, Wheres wheres);

	@SelectProvider(type = EntityMapperSql.class, method = "getWhereEntityList")
	List<T> getWhereEntityList(Class<?> entityClass, Wheres wheres, Integer pageNum, Integer pageSize);

	@SelectProvider(type = EntityMapperSql.class, method = "getCountWhere2")
	long getCountWhere2(Class<?> entityClass, Wheres wheres, String extendedWhere);

	@SelectProvider(type = EntityMapperSql.class, method = "getWhereEntityList2")
	List<T> getWhereEntityList2(Class<?> entityClass, Wheres wheres, String extendOrderCond, Integer pageNum, Integer pageSize);

	@SelectProvider(type = EntityMapperSql.class, method = "getWhereEntityList3")
	List<T> getWhereEntityList3(Class<?> entityClass, Wheres wheres, String extendedWhere, String extendOrderCond, Integer pageNum, Integer pageSize);

	@SelectProvider(type = SqlMapProvider.class, method = "selectWithGroupByWhereData")
	List<T> getWhereEntityWithGroupBy(Class<?> entityClass, Wheres wheres, String joinSql, String columns, String groupBy, Integer pageNum, Integer pageSize);

	@DeleteProvider(type = EntityMapperSql.class, method = "deleteWhere")
	long deleteWhere(Class<?> entityClass, Wheres wheres);

	/**
	 * Both raw SQL methods share one provider that returns the string unchanged; the declared
	 * return type decides whether MyBatis maps a count or rows.
	 */
	@SelectProvider(type = EntityMapperSql.class, method = "bySql")
	long getCountBySql(String sql);

	@SelectProvider(type = EntityMapperSql.class, method = "bySql")
	List<T> findBySql(String sql);
}
