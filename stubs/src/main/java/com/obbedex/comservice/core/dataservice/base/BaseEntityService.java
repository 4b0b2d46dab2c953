// Stand-in for the maker's framework: entity data service straight on its DAO, without cache.
package com.obbedex.comservice.core.dataservice.base;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.orm.IEntity;

public abstract class BaseEntityService<T extends IEntity> implements IEntityDataService<T> {

	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public BaseEntityService() {
		this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	protected BaseEntityService(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	protected abstract IDao<T> getDao();

	@Override
	public T get(Long id) {
		return id == null ? null : getDao().get(id);
	}

	@Override
	public T add(T entity) {
		return getDao().save(entity);
	}

	@Override
	public boolean update(T entity) {
		return getDao().update(entity);
	}

	@Override
	public boolean delete(Long id) {
		return id != null && getDao().delete(id);
	}

	@Override
	public List<T> find(T example, Integer from, Integer size) {
		return getDao().find(example, from, size);
	}

	@Override
	public T getByIndex(T example, String subKey) {
		List<T> rows = getDao().find(example, 0, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public List<T> getEntityListBySql(String sql) {
		return getDao().getEntityListBySql(entityClass, sql);
	}

	@Override
	public void delFromCache(T entity) {
	}

	@Override
	public Class<T> getEntityClass() {
		return entityClass;
	}

	@Override
	public String getPreKey() {
		return null;
	}
}
