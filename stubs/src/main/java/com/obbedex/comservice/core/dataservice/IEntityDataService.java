// Stand-in for the maker's framework: the entity data service contract (CRUD by id, lookup by index key, cache eviction).
package com.obbedex.comservice.core.dataservice;

import java.util.List;

import com.obbedex.mycommon.orm.IEntity;

public interface IEntityDataService<T extends IEntity> {

	T get(Long id);

	T add(T entity);

	boolean update(T entity);

	boolean delete(Long id);

	List<T> find(T example, Integer from, Integer size);

	T getByIndex(T example, String subKey);

	List<T> getEntityListBySql(String sql);

	void delFromCache(T entity);

	Class<T> getEntityClass();

	String getPreKey();
}
