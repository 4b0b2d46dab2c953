/*
 * Looks up an organisation's groups by organisation id and type, caching the unfiltered list as a
 * Redis set of objects for one day. Single-group caching is left to the base class. Requests
 * filtered by state skip the cache and go straight to the DAO, and their results are never stored.
 * Deleting a group clears both the base entry and the organisation's set, so the next unfiltered
 * read reloads it.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGroupInfoDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGroupInfoService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupInfoServiceImpl extends BaseEntityDataService<GroupInfoEntity> implements IGroupInfoService {
	protected final static Logger logger = LoggerFactory.getLogger(GroupInfoServiceImpl.class);
	@Inject
	private IGroupInfoDao _groupInfoDao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	private static final String VERSION = "hk.v1.0.3";
	private static final String CACHE_KEY = VERSION + "org_groupinfo_cache_%s";
	// 根据机构类型+机构ID拿到所有分组缓存
	private static final String CACHE_GROUP_KEY = VERSION + "org_groupinfo_subcache_%s_%s_cache";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private static final int CACHE_GROUP_TIME = TimeUtils.DAY_SECONDS;
	/**
	 * Same Redis resource name as the other group services use.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public GroupInfoServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, GroupInfoEntity.class);
	}
	
	@Override
	protected String[] getSubKeys(GroupInfoEntity groupEntity) {
		return new String[0];
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	@Override
	protected IDao<GroupInfoEntity> getDao() {
		return _groupInfoDao;
	}
	
	@Override
	public List<GroupInfoEntity> getGroupList(Long orgId, Integer orgType, Integer nstate) {
		List<GroupInfoEntity> resultList = Lists.newArrayList();
		// Returns an empty list without touching Redis when either key part is missing.
		if (orgId == null || orgType == null) {
			return resultList;
		}
		IRedis redis = getCacheClient();
		String key = CacheUtils.genCacheKey(CACHE_GROUP_KEY, orgId + "", orgType + "");
		// 先取缓存 (the key has no state, so only unfiltered lists are cached)
		Set<GroupInfoEntity> set = nstate == null ? redis.smembersObject(key) : null;
		if (set != null && !set.isEmpty()) {
			// A cache hit returns the set's members, whose order need not match the sort desc
			// order of a database read.
			resultList = Lists.newArrayList(set);
		}
		// Reached on a miss, on an empty cached set, or always when nstate is given.
		if (resultList == null || resultList.isEmpty()) {
			GroupInfoEntity param = new GroupInfoEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			// A null nstate adds no state condition, which is the case that gets cached.
			param.setNstatus(nstate);
			List<GroupInfoEntity> groupsList = _groupInfoDao.find2(param, "sort desc", null, null);
			if (groupsList != null && groupsList.size() > 0) {// 放入缓存
				for (GroupInfoEntity entity : groupsList) {
					resultList.add(entity);
					if (nstate == null) {
						redis.saddObject(key, entity);// 放入缓存
					}
				}
			}
			// 设置缓存过期时间
			if (nstate == null) {
				// Set after the adds; with no rows no key exists, nothing expires, and the next
				// call queries again.
				redis.expire(key, CACHE_GROUP_TIME);
			}
		}
		return resultList;
	}
	
	@Override
	public GroupInfoEntity  getGroup(Long groupId) {
		// Delegates to the base class lookup by id.
		return get(groupId);
	}
	
	@Override
	public void delFromCache(GroupInfoEntity entity) {
		// The base entry is removed first, so it is gone even when the set below is not cleared.
		super.delFromCache(entity);
		try {
			IRedis redis = getCacheClient();
			Long orgId = entity.getOrgId();
			Integer orgType = entity.getOrgType();
			// Entities without a positive organisation id have no set to clear.
			if (orgId == null || orgId <= 0) {
				return;
			}
			// Built exactly as in getGroupList, so the delete hits the set that method fills.
			String key = CacheUtils.genCacheKey(CACHE_GROUP_KEY, orgId + "", orgType + "");
			// 删除
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
