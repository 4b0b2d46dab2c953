// Stand-in for the maker's framework: the built-in operations of every @Dao interface.
package com.obbedex.dal.db;

import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

public interface IDao<T extends IEntity> {

	/** Non-null mapped properties of example are ANDed equalities; from/size give the limit. */
	List<T> find(T example, Integer from, Integer size);

	List<T> find2(T example, String orderBy, Integer from, Integer size);

	long count(T example);

	T get(Long id);

	/** Inserts the non-null columns and sets the generated id. */
	T save(T entity);

	List<T> saveList(List<T> entities);

	/** Updates the non-null columns of the row with the entity's id. */
	boolean update(T entity);

	boolean delete(Long id);

	Long getCountBySql3(Class<T> entityClass, String fullSql);

	/** Runs the full SQL and maps its rows to entityClass. */
	List<T> getEntityListBySql(Class<T> entityClass, String fullSql);
}
