/*
 * Serves group records and the list of groups for an organization, keeping that list in a Redis
 * set keyed by org id and org type. getGroupList uses the set only when no status filter is given;
 * on a filtered call, a miss or an empty set it queries the database ordered by sort desc. The set
 * is refilled only for unfiltered calls. delFromCache evicts the entity through the base class and
 * then drops the organization's set, so the next unfiltered getGroupList rebuilds it.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupInfoDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分组信息服务层实现
 *
 */
public class GroupInfoServiceImpl extends BaseEntityDataService<GroupInfoEntity> implements IGroupInfoService {
	protected static final Logger logger = LoggerFactory.getLogger(GroupInfoServiceImpl.class);
	@Inject
	private IGroupInfoDao _groupInfoDao;
	// 缓存客户端实例
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Prefixes every key here, so changing it moves all of this class's entries to new keys.
	 */
	private static final String VERSION = "hk.v1.0.4";

	private static final String CACHE_PRE_KEY = VERSION + "org_groupinfo_cache";

	private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";

	/**
	 * Two placeholders: org id and org type.
	 */
	private static final String CACHE_GROUP_KEY = CACHE_PRE_KEY + "_subcache_%s_%s_cache";

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

	private static final int CACHE_GROUP_TIME = TimeUtils.DAY_SECONDS;

	private final String cacheServiceName = "core_cache_group_entity_0";

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Inject
	public GroupInfoServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, GroupInfoEntity.class);
	}

	@Override
	protected String[] getSubKeys(GroupInfoEntity entity) {
		// No extra keys, so base-class eviction touches only the entity's own key.
		return new String[] {};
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
		// Both ids form the set key and the query, so a missing one yields an empty list.
		if (orgId == null || orgType == null) {
			return resultList;
		}
		IRedis redis = getCacheClient();
		// The set key omits nstate, so only the unfiltered (null nstate) list is cached and served;
		// requests with a status filter go to the database.
		String key = CacheUtils.genCacheKey(CACHE_GROUP_KEY, new Object[] { orgId + "", orgType + "" });

		Set<GroupInfoEntity> set = null;
		if (nstate == null) {
			set = redis.smembersObject(key);
		}
		if (set != null && !set.isEmpty()) {
			// A Redis set has no order, so cache hits are sorted again by sort desc as the database
			// returns them.
			resultList = Lists.newArrayList(set);
			// nullsFirst then reversed puts null sorts last: sorts 3, null, 7 come out as 7, 3,
			// null.
			resultList.sort(Comparator.comparing(GroupInfoEntity::getSort, Comparator.nullsFirst(Comparator.<Integer>naturalOrder())).reversed());
		}

		// An empty set counts as a miss, so an organization with no groups queries the database on
		// every call.
		if (resultList.isEmpty()) {
			GroupInfoEntity param = new GroupInfoEntity();
			param.setOrgId(orgId);
			param.setOrgType(orgType);
			param.setNstatus(nstate);
			List<GroupInfoEntity> groupsList = _groupInfoDao.find2(param, " sort desc ", null, null);
			if (groupsList != null && groupsList.size() > 0) {
				for (GroupInfoEntity entity : groupsList) {
					resultList.add(entity);
					if (nstate == null) {
						redis.saddObject(key, entity);
					}
				}
			}
			if (nstate == null) {
				// Set after the adds; when nothing was added the key does not exist and the expiry
				// has no effect.
				redis.expire(key, CACHE_GROUP_TIME);
			}
		}
		return resultList;
	}

	@Override
	public GroupInfoEntity getGroup(Long groupId) {
		// Goes through the base-class get with its entity cache.
		GroupInfoEntity entity = super.get(groupId);
		return entity;
	}

	@Override
	public void delFromCache(GroupInfoEntity entity) {
		// Outside the try, so a failure here propagates and the set is not removed.
		super.delFromCache(entity);
		try {
			IRedis redis = getCacheClient();
			Long orgId = entity.getOrgId();
			Integer orgType = entity.getOrgType();
			// Without a positive org id there is no list key to remove.
			if (orgId == null || orgId <= 0) {
				return;
			}

			// A null orgType becomes the text "null" in the key, matching how getGroupList would
			// have built it.
			String key = CacheUtils.genCacheKey(CACHE_GROUP_KEY, new Object[] { orgId + "", orgType + "" });
			redis.del(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
