/*
 * Wraps MongoDB access through Morphia for saving, deleting, updating and querying entities, with
 * the database named on each call. Subclasses supply a group name and a named-client service, and
 * getCacheClient resolves the MongoClient from them. DatastoreCacheLoader uses that client to
 * build one Datastore per database name, which _datastoreCache holds for reuse. Every public
 * operation starts from getDBStore. The private validate helpers turn maps of field names to
 * values into equality queries or set-style update operations.
 */
package com.obbedex.housekeeping.basicservice.common.dataservice;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mongodb.MongoClient;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;
import com.obbedex.basicservcie.INameResourceService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Key;
import org.mongodb.morphia.Morphia;
import org.mongodb.morphia.query.Query;
import org.mongodb.morphia.query.UpdateOperations;
import org.mongodb.morphia.query.UpdateResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBeanDataService {

	protected static final Logger logger = LoggerFactory
			.getLogger(BaseBeanDataService.class);
	
	/**
	 * 操作datastore的缓存
	 */
	private final LoadingCache<String, Datastore> _datastoreCache = CacheBuilder
			.newBuilder().build(new DatastoreCacheLoader(this));
	
	/**
	 * Name that getCacheClient passes to the client service to pick one MongoClient.
	 */
	public abstract String getMongoDBGroupName();

	public abstract INameResourceService<MongoClient> getMongoDBClient();
	
	/**
	 * Any failure, including a missing client reported as IllegalArgumentException, is caught and
	 * rethrown as a RuntimeException carrying the group name, so callers see only that wrapper
	 * type.
	 */
	public MongoClient getCacheClient() {
		String name = this.getMongoDBGroupName();
		try {
			INameResourceService<MongoClient> cacheService = this
					.getMongoDBClient();
			MongoClient client = cacheService.get(name);
			if (client == null) {
				throw new IllegalArgumentException(String.format(
						"unkown cache service name like %s", name));
			}
			return client;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Cache Client get exception. name :"
					+ name, e);
		}
	}

	/**
	 * A Datastore is created once per database name and then reused from the cache. On any failure
	 * this logs and returns null. A null from the loader makes Guava's get throw, which lands in
	 * this same catch.
	 */
	public Datastore getDBStore(String dbName) {
		try {
			return _datastoreCache.get(dbName);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	// //////////////////////create method////////////////////////

	/**
	 * 保存数据
	 * 
	 * @param entityObj
	 *            数据实体类
	 * @return 保存后的主键ID
	 */
	public <T> String save(T entityObj, String dbName) {

		final Datastore datastore = getDBStore(dbName);
		// SAFE waits for the server to acknowledge the write. ensureIndexes then runs on every
		// save, so indexes declared on mapped classes exist.
		final Key<T> key = datastore.save(entityObj, WriteConcern.SAFE);
		datastore.ensureIndexes();
		final String id = key.getId().toString();
		return id;
	}

	// //////////////////////delete method ////////////////////////

	/**
	 * 删除数据
	 * @param clazz
	 * @param id 数据主键
	 * @param dbName 库名称
	 * @return
	 */
	public <T> T delete(Class<T> clazz, String id, final String dbName) {
		// A null id fails here with NullPointerException before the try. A malformed hex id fails
		// inside ObjectId and yields null instead.
		Preconditions.checkNotNull(id);
		try {
			final Datastore db = getDBStore(dbName);
			final ObjectId objectId = new ObjectId(id);
			final Query<T> qs = db.find(clazz, "_id", objectId);
			// Returns the removed entity, or null when nothing matched.
			return db.findAndDelete(qs);
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @param clazz
	 *            类型
	 * @param queryParams
	 *            查找参数
	 * @param dbName
	 *            库名
	 * @return 失败为null 成功为被删除的数量
	 */
	public <T> Integer delete(Class<T> clazz,
			Map<String, Object> queryParams, final String dbName) {
		// A null map throws here. An empty map builds a query with no filters, so every document
		// of the class is deleted.
		Preconditions.checkNotNull(queryParams);
		try {
			// 查找参数
			final Query<T> query = validateQueryByMap(queryParams, clazz,
					dbName);
			final WriteResult result = getDBStore(dbName).delete(query,
					WriteConcern.SAFE);
			// Number of documents removed, as reported by the driver.
			return result.getN();
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	// //////////////////////update method////////////////////////

	/***
	 *
	 *
	 * @param clazz
	 *            类型
	 * @param queryParams
	 *            查询数据
	 * @param updateParams
	 *            更新操作
	 * @param dbName
	 *            库名
	 * @return
	 */
	public <T> Integer update(Class<T> clazz,
			Map<String, Object> queryParams,
			Map<String, Object> updateParams, String dbName) {
		// Unlike the delete methods, nothing is caught here, so a failing query or update
		// propagates to the caller.
		final Query<T> query = validateQueryByMap(queryParams, clazz, dbName);
		final UpdateOperations<T> ops = validateOperationsByMap(updateParams,
				clazz, dbName);
		final UpdateResults relt = getDBStore(dbName).update(query, ops);
		return relt.getUpdatedCount();
	}

	/**
	 * 
	 * @param clazz
	 * @param id
	 *            要更新数据的ID
	 * @param updateParams
	 *            更新操作
	 * @param dbName
	 *            库名
	 * @return
	 */
	public <T> Integer update(Class<T> clazz, String id,
			Map<String, Object> updateParams, String dbName) {
		// An id that is not a valid ObjectId hex string throws from ObjectId before any database
		// call.
		final Query<T> query = validateQueryByMap(id, clazz, dbName);
		final UpdateOperations<T> ops = validateOperationsByMap(updateParams,
				clazz, dbName);
		final UpdateResults relt = getDBStore(dbName).update(query, ops);
		return relt.getUpdatedCount();
	}

	// //////////////////////query///////////////////////////

	/**
	 * 主键直接查询
	 * 
	 * @param id
	 * @param dbName
	 * @return
	 */
	public <T> T loadById(Class<?> clazz, String id, String dbName) {
		ObjectId objId = new ObjectId(id);
		Query<?> query = getDBStore(dbName).find(clazz, "_id", objId);
		// Both getDBStore calls hit the same cached Datastore; the result is cast unchecked to the
		// caller's T.
		return (T) getDBStore(dbName).get(clazz, query);
	}

	public <T> List<T> findByParam(Class<T> clazz,
			Map<String, Object> queryParams, String dbName, String orderBy,
			Integer pageNum, Integer pageSize) {
		final Query<T> query = validateQueryByMap(queryParams, clazz, dbName,
				orderBy);

		// Paging applies only when both values are given. pageNum is used as the number of
		// documents to skip, not as a page index, so pageNum 20 with pageSize 10 returns the 21st
		// through 30th matches.
		if (pageNum != null && pageSize != null) {
			query.offset(pageNum).limit(pageSize);
		}
		return query.asList();
	}

	// /////////////////////private//////////////////////////////
	private <T> Query<T> validateQueryByMap(
			Map<String, Object> queryParams, Class<T> clazz, String dbName) {
		Query<T> query = getDBStore(dbName)
				.createQuery(clazz);
		for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
			// Each entry adds an equality condition, and chained conditions are combined with AND;
			// for example, status 1 and city x matches only documents having both.
			query = query.field(entry.getKey()).equal(entry.getValue());
		}
		return query;
	}

	protected <T> Query<T> validateQueryByMap(
			Map<String, Object> queryParams, Class<T> clazz, String dbName,
			String orderBy) {
		Query<T> query = validateQueryByMap(
				queryParams, clazz, dbName);
		// The string is passed unchanged to Query.order; a null or empty value leaves the default
		// order.
		if (orderBy != null && StringUtils.isNotEmpty(orderBy)) {
			query = query.order(orderBy);
		}
		return query;
	}

	private <T> Query<T> validateQueryByMap(
			String id, Class<T> clazz, String dbName) {
		ObjectId idobj = new ObjectId(id);
		Query<T> query = getDBStore(dbName).find(
				clazz, "_id", idobj);
		return query;
	}

	private <T> UpdateOperations<T> validateOperationsByMap(
			Map<String, Object> updateParams, Class<T> clazz, String dbName) {
		UpdateOperations<T> ops = getDBStore(dbName).createUpdateOperations(
				clazz);
		for (Map.Entry<String, Object> entry : updateParams.entrySet()) {
			// Each entry sets that field to the value; fields not in the map are left untouched.
			ops = ops.set(entry.getKey(), entry.getValue());
		}
		return ops;
	}

	/**
	 * 按库名创建并缓存Datastore
	 */
	protected static class DatastoreCacheLoader extends
			CacheLoader<String, Datastore> {
		/**
		 * Back reference so load can ask the owning service for its MongoClient.
		 */
		private BaseBeanDataService _sverice;

		public DatastoreCacheLoader(BaseBeanDataService service) {
			_sverice = service;
		}

		@Override
		public Datastore load(String dbName) throws Exception {
			try {
				// The client is resolved at load time, so each new database name triggers a lookup
				// by group name; errors are logged and null is returned.
				MongoClient client = _sverice.getCacheClient();
				return new Morphia().createDatastore(client, dbName);
			} catch (Exception e) {
				e.printStackTrace();
				logger.info(e.getMessage(), e);
				return null;
			}
		}
	}

}
