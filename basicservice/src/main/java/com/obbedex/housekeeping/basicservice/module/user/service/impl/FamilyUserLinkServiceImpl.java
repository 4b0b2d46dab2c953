/*
 * Implements the family-member link service on BaseEntityDataService, supplying the DAO, a Redis
 * client looked up by group name, and the key patterns that the base class works with. The
 * constructor passes the main key pattern, cache time and entity class to the base class. Batch
 * saving and the query for a user's current family members call the DAO directly.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IFamilyUserLinkDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IFamilyUserLinkService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class FamilyUserLinkServiceImpl extends BaseEntityDataService<FamilyUserLinkEntity> implements IFamilyUserLinkService {
    @Inject
    private IFamilyUserLinkDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Every key pattern below starts with this prefix, so changing it renames all keys built here.
     */
    private static final String VERSION = "hk.v1.4.4_";
    private static final String CACHE_PRE_KEY = VERSION + "family_user_linker_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    /**
     * Expects family telephone, user id and user type in that order, matching the values assembled
     * in getSubKeys.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_%s_cache_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    /**
     * Group name handed to CacheUtils when resolving the Redis client in getCacheClient.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public FamilyUserLinkServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, FamilyUserLinkEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(FamilyUserLinkEntity entity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{entity.getFamilyUserTel(), entity.getUserId() + "", entity.getUserType() + ""});
        return new String[]{};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<FamilyUserLinkEntity> getDao() {
        return _dao;
    }

    @Override
    public List<FamilyUserLinkEntity> saveList(List<FamilyUserLinkEntity> entityList) {
        // Null or empty input returns null instead of an empty list; callers that iterate the
        // result need a null check.
        if(entityList == null || entityList.size() == 0){
            return null;
        }
        return _dao.saveList(entityList);
    }

    @Override
    public List<FamilyUserLinkEntity> getUserFamilyList(Long userId, Integer userType) {
        // Without both a user id and a user type, an empty list comes back and no query runs.
        if(userId == null || userType == null){
            return Lists.newArrayList();
        }

        FamilyUserLinkEntity param = new FamilyUserLinkEntity();
        param.setUserId(userId);
        param.setUserType(userType);

        // The filter entity holds only user id and user type; page index and size are passed as
        // null.
        List<FamilyUserLinkEntity> groupsList = _dao.find(param, null, null);
        // An empty list stands in for a null or empty DAO result, so callers always get a list.
        if(groupsList != null && groupsList.size() > 0){
            return groupsList;
        }
        return  Lists.newArrayList();
    }
}
