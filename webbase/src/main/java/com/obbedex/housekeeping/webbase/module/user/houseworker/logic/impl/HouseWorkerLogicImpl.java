/*
 * Reads and updates house worker records through inherited MapperDao queries and keeps a Guava
 * cache of worker lists per organization. The cache loader always returns null, which makes
 * LoadingCache.get throw instead of loading. getHouswWorkerByOrgFromCache therefore treats that
 * exception as a miss, queries through getHouswWorkerByOrg and puts only non-empty results into
 * the cache itself. updateNewCategory rewrites each matching worker's category, clears each worker
 * from the global cache, then empties the per-organization cache through delCache. Cache entries
 * expire one day after their last access.
 */
package com.obbedex.housekeeping.webbase.module.user.houseworker.logic.impl;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.mapper.IHouseWorkerMapper;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 护理人员
 * 
 * 
 */
public class HouseWorkerLogicImpl extends MapperDao<HouseWorkerUserEntity> implements IHouseWorkerUserLogic {

	protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerLogicImpl.class);

	@Inject
	IHouseWorkerMapper _daoMapper;

	@Inject
	IGlobalService _globalService;

	@Inject
	public HouseWorkerLogicImpl(IHouseWorkerMapper mapper) {
		super(mapper, HouseWorkerUserEntity.class);
	}

	/*
	 * 查询缓存：组织ID+组织类型 -- 护理人员列表
	 */
	LoadingCache<String, List<HouseWorkerUserEntity>> _orgUserCache = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.DAYS).build(new OrgWorkerCacheLoader());

	/**
	 * Drops every cached organization list; any exception is ignored.
	 */
	@Override
	public void delCache() {
		try {
			_orgUserCache.invalidateAll();
		} catch (Exception e) {
		}
	}

	/**
	 * 缓存加载器，不自动加载数据，数据由查询后手动放入缓存
	 * 
	 * 
	 */
	private static class OrgWorkerCacheLoader extends CacheLoader<String, List<HouseWorkerUserEntity>> {

		public OrgWorkerCacheLoader() {
		}

		@Override
		public List<HouseWorkerUserEntity> load(String key) throws Exception {
			// Returning null makes LoadingCache.get throw an unchecked exception, so nothing is
			// ever loaded automatically.
			return null;
		}
	}

	/**
	 * 根据手机号获取保姆
	 * 
	 * @param mobile
	 * @return
	 */
	@Override
	public HouseWorkerUserEntity getHouswWorkerByMobile(String mobile) {
		if (StringUtils.isEmpty(mobile)) {
			return null;
		}

		HouseWorkerUserEntity param = new HouseWorkerUserEntity();
		param.setMobile(mobile);
		// Only rows with deleteTime 0 match, the same filter that getHouswWorkerByOrg applies.
		param.setDeleteTime(0L);

		List<HouseWorkerUserEntity> lists = find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		// Two or more workers with the same mobile make Guava throw IllegalArgumentException
		// instead of returning one.
		Preconditions.checkArgument(lists.size() < 2);// 不允许查询出多个同样的记录
		return lists.get(0);
	}

	@Override
	public List<HouseWorkerUserEntity> getHouswWorkerByOrg(Long orgId, Integer orgType) {
		if (orgId == null || orgType == null) {
			return Lists.newArrayList();
		}

		// Excludes the outgoing employee type and sorts by orgType, orgId and id, all descending.
		Wheres where = Wheres.where()//
				.equal("deleteTime", 0)//
				.notEqual("employeeType", EmployeeTypeEnum.outgoing.getIndex())//
				.orderDesc("orgType")//
				.orderDesc("orgId")//
				.orderDesc("id");//
		// For the corp org type, workers match on corpId alone, whatever their own orgId. Any
		// other type must match both orgId and orgType.
		if (orgType == OrgTypeEnum.corp.getIndex()) {
			where = where.equal("corpId", orgId);
		} else {
			where = where.equal("orgId", orgId)// 按照所属组织
					.equal("orgType", orgType);
		}
		return this.findWhere(HouseWorkerUserEntity.class, where, null, null);
	}

	@Override
	public List<HouseWorkerUserEntity> getHouswWorkerByOrgFromCache(Long orgId, Integer orgType) {
		if (orgId == null || orgType == null) {
			return null;
		}

		// The key is the two numbers joined as text: orgId 12 with orgType 3 gives "123".
		String key = "" + orgId + orgType;
		List<HouseWorkerUserEntity> lists = null;
		try {
			lists = _orgUserCache.get(key);
			// A cache miss throws from get and falls through to the query below.
			if (lists != null && lists.size() > 0) {// 以前查询过，并且还不为空
				return lists;
			}
		} catch (Exception e) {
		}

		try {
			lists = getHouswWorkerByOrg(orgId, orgType);
			// Empty results are returned without caching, so the next call queries again.
			if (lists == null || lists.size() <= 0) {// 查询数据为空，就不缓存了
				return lists;
			}

			_orgUserCache.put(key, lists);
			return lists;
		} catch (Exception e) {
		}

		// Reached only if the query or the put throws.
		return null;
	}

	@Override
	public void updateNewCategory(Long corpId, String oldCategory, String newCategory) {
		if (corpId == null || StringUtils.isEmpty(oldCategory) || StringUtils.isEmpty(newCategory)) {
			return;
		}

		// The same old and new category would change nothing, so no query is run.
		if (oldCategory.equals(newCategory)) {
			return;
		}

		try {
			HouseWorkerUserEntity param = new HouseWorkerUserEntity();
			param.setCorpId(corpId);
			param.setCategory(oldCategory);

			List<HouseWorkerUserEntity> lists = find(param, null, null, null);
			for (HouseWorkerUserEntity user : lists) {
				// The update is made on the object returned by cloneEntityOnlyId, with the new
				// category set on it, not on the loaded row.
				HouseWorkerUserEntity user2 = (HouseWorkerUserEntity) HomeKeepingUtils.cloneEntityOnlyId(user);
				user2.setCategory(newCategory);

				this.update(user2);
				_globalService.cleanCache(user2);
			}

			// Flushed after all updates because cached organization lists still hold the old
			// category.
			delCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}
