/*
 * Declares the generic CRUD and query contract for one entity type T, which entity-specific logic
 * interfaces extend and the shown MapperDao subclass implements. WebBaseTest's round trip expects
 * save to fill the entity's id, update and delete to return 1 for one row, and get to return null
 * after delete.
 */
package com.obbedex.housekeeping.webbase.common.mybatis;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

/**
 * Table operations of a MapperDao, as its DB logic interfaces offer them.
 */
public interface IEntityLogic<T extends IEntity> {

	T get(Long id);

	T save(T entity);

	long savelist(List<T> entitylist);

	long update(T entity);

	long update2(T entity, Wheres wheres);

	long delete(T entity);

	List<T> find(T entity, String orderCond, Integer pageNum, Integer pageSize);

	long getCount(T entity);

	long getCountBySql(String orignalsql);

	long getWhereCount(Class<T> Tclass, Wheres wheres);

	/**
	 * WebBaseTest passes pageNum 0 with pageSize 10 to fetch the first page of matches.
	 */
	List<T> findWhere(Class<T> Tclass, Wheres wheres, Integer pageNum, Integer pageSize);

	List<T> findBySql(String sql);

	long deleteWhere(Class<T> tClass, Wheres wheres);
}
