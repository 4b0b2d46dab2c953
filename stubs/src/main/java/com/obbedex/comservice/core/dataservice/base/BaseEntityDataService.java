// Stand-in for the maker's framework: entity data service with a Redis read-through cache (JSON at key(id) with TTL, sub key -> id index entries, evicted on write).
package com.obbedex.comservice.core.dataservice.base;

import java.util.List;
import java.util.Set;

import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.mycommon.orm.IEntity;
import com.obbedex.mycommon.utils.JSONUtil;

public abstract class BaseEntityDataService<T extends IEntity> extends BaseEntityService<T> {

	private final String cacheKeyFormat;

	private final int cacheSeconds;

	public BaseEntityDataService(String cacheKeyFormat, int cacheSeconds, Class<T> entityClass) {
		super(entityClass);
		this.cacheKeyFormat = cacheKeyFormat;
		this.cacheSeconds = cacheSeconds;
	}

	protected abstract String[] getSubKeys(T entity);

	protected abstract IRedis getCacheClient();

	private String cacheKey(Long id) {
		return String.format(cacheKeyFormat, id);
	}

	private T fromCache(Long id) {
		String json = getCacheClient().get(cacheKey(id));
		return json == null ? null : JSONUtil.json2Obj(json, getEntityClass());
	}

	private T load(Long id) {
		T entity = id == null ? null : fromCache(id);
		return entity != null || id == null ? entity : getDao().get(id);
	}

	private void toCache(T entity) {
		IRedis redis = getCacheClient();
		redis.set(cacheKey(entity.getId()), JSONUtil.obj2Json(entity), cacheSeconds);
		String[] subKeys = getSubKeys(entity);
		if (subKeys != null) {
			for (String subKey : subKeys) {
				redis.set(subKey, String.valueOf(entity.getId()), cacheSeconds);
			}
		}
	}

	@Override
	public T get(Long id) {
		if (id == null) {
			return null;
		}
		T entity = fromCache(id);
		if (entity == null && (entity = getDao().get(id)) != null) {
			toCache(entity);
		}
		return entity;
	}

	@Override
	public T getByIndex(T example, String subKey) {
		String id = getCacheClient().get(subKey);
		if (id != null) {
			T entity = get(Long.valueOf(id));
			if (entity != null) {
				return entity;
			}
		}
		List<T> rows = getDao().find(example, 0, 1);
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		toCache(rows.get(0));
		return rows.get(0);
	}

	@Override
	public T add(T entity) {
		T saved = super.add(entity);
		delFromCache(saved);
		return saved;
	}

	@Override
	public boolean update(T entity) {
		// The stored row may give sub keys the new values no longer give: evict both.
		T old = load(entity.getId());
		boolean done = super.update(entity);
		if (old != null) {
			delFromCache(old);
		}
		delFromCache(entity);
		return done;
	}

	@Override
	public boolean delete(Long id) {
		T old = load(id);
		boolean done = super.delete(id);
		if (old != null) {
			delFromCache(old);
		}
		return done;
	}

	@Override
	public void delFromCache(T entity) {
		if (entity == null) {
			return;
		}
		IRedis redis = getCacheClient();
		if (entity.getId() != null) {
			redis.del(cacheKey(entity.getId()));
		}
		String[] subKeys = getSubKeys(entity);
		if (subKeys != null) {
			for (String subKey : subKeys) {
				redis.del(subKey);
			}
		}
	}

	/** Deletes every cached key that contains getPreKey(); nothing when there is no prefix. */
	public void delAllCache() {
		String preKey = getPreKey();
		if (preKey == null || preKey.isEmpty()) {
			return;
		}
		IRedis redis = getCacheClient();
		Set<String> keys = redis.keys("*" + preKey + "*");
		for (String key : keys) {
			redis.del(key);
		}
	}
}
