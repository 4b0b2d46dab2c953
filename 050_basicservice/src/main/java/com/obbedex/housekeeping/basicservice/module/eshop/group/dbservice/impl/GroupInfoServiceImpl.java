/*
 * Serves group records for an org, caching each entity through the base class and keeping a Redis
 * set of all groups per org id and org type. getGroupList fills that set from the DAO when it is
 * empty or missing, then filters by status in memory, so one cached set serves every nstate value.
 * delFromCache evicts the entity and drops the org's set, so the next list call reloads it.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dao.IGroupInfoDao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice.IGroupInfoService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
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

/**
 * 类型名: GroupInfoServiceImpl
 * 类型描述: 分组信息服务
 */
public class GroupInfoServiceImpl extends BaseEntityDataService<GroupInfoEntity> implements IGroupInfoService {
    /**
     * 日志标志位
     */
    protected static final Logger logger = LoggerFactory.getLogger(GroupInfoServiceImpl.class);

    /**
     * 分组信息Dao
     */
    @Inject
    private IGroupInfoDao _groupInfoDao;

    /**
     * 外部缓存实例
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    /**
     * 版本号
     */
    private static final String VERSION = "hk.v1.0.3";
    /**
     * 高频访问数据 缓存时间和key
     */
    private static final String CACHE_KEY = VERSION + "org_groupinfo_cache_%s";
    /**
     * Key for the per-org set, formatted with org id and then org type.
     */
    private static final String CACHE_GROUP_KEY = VERSION + "org_groupinfo_subcache_%s_%s_cache";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS; // 1day
    /**
     * Lifetime of the per-org set; it is applied again each time the set is rebuilt.
     */
    private static final int CACHE_GROUP_TIME = TimeUtils.DAY_SECONDS; // 1day
    

    // 内部缓存服务名称
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public GroupInfoServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, GroupInfoEntity.class);
    }

    @Override
    protected String[] getSubKeys(GroupInfoEntity dataItem) {
        // Returns no sub keys; the per-org set is handled only by getGroupList and delFromCache in
        // this class.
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
        // Without both orgId and orgType there is no key to build, so an empty list is returned.
        if (orgId != null && orgType != null) {
            IRedis cache = getCacheClient();
            String cacheKey = CacheUtils.genCacheKey(CACHE_GROUP_KEY, new Object[]{orgId + "", orgType + ""});
            Set<GroupInfoEntity> set = cache.smembersObject(cacheKey);
            List<GroupInfoEntity> allList = Lists.newArrayList();
            if (set != null && !set.isEmpty()) {
                allList = Lists.newArrayList(set);
            }
            // An empty set and a missing key look the same here, so an org with no groups is
            // queried from the DAO on every call.
            if (allList.isEmpty()) {
                GroupInfoEntity param = new GroupInfoEntity();
                param.setOrgId(orgId);
                param.setOrgType(orgType);
                // The query does not filter by nstate, so the set under this key holds all groups of
                // the org; nstate is applied below.
                List<GroupInfoEntity> groupsList = _groupInfoDao.find2(param, "sort desc", null, null);
                if (groupsList != null && groupsList.size() > 0) {
                    for (GroupInfoEntity entity : groupsList) {
                        allList.add(entity);
                        cache.saddObject(cacheKey, entity);
                    }
                }
                // The expiry is set after all adds, so the whole set shares one lifetime.
                cache.expire(cacheKey, CACHE_GROUP_TIME);
            }
            for (GroupInfoEntity entity : allList) {
                // A null nstate keeps every group; otherwise only groups whose status equals
                // nstate are kept.
                if (nstate == null || nstate.equals(entity.getNstatus())) {
                    resultList.add(entity);
                }
            }
            return resultList;
        }
        return resultList;
    }

    @Override
    public GroupInfoEntity getGroup(Long groupId) {
        // Delegates to the base-class lookup by id and casts the result.
        return (GroupInfoEntity) get(groupId);
    }

    @Override
    public void delFromCache(GroupInfoEntity entity) {
        // The base eviction runs outside the try, so its exceptions reach the caller and the org
        // set is then left in place.
        super.delFromCache(entity);
        try {
            IRedis cache = getCacheClient();
            Long orgId = entity.getOrgId();
            Integer orgType = entity.getOrgType();
            // An org with a null or non-positive id has no set to drop.
            if (orgId == null || orgId <= 0) {
                return;
            }
            String eshopCacheKey = CacheUtils.genCacheKey(CACHE_GROUP_KEY, new Object[]{orgId + "", orgType + ""});
            cache.del(eshopCacheKey);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
