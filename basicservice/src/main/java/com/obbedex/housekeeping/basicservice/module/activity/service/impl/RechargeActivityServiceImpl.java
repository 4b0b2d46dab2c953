/*
 * Recharge activity service built on BaseEntityDataService. The base class receives a key template
 * and a one-day cache time, and it reads the injected DAO and Redis client through getDao and
 * getCacheClient. getRechargeList builds an example entity from orgId and orgType and passes it to
 * the inherited find. With a null id or type it returns an empty list and runs no query.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.activity.dao.IRechargeActivityDao;
import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IRechargeActivityService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class RechargeActivityServiceImpl extends  BaseEntityDataService<RechargeActivityEntity> implements IRechargeActivityService{
    @Inject
    private IRechargeActivityDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * The prefix is part of every cache key, so changing it makes all previously cached keys
     * unreachable.
     */
    private static final String VERSION="hk.v1.0.1_";
    private static final String CACHE_KEY=VERSION+"recharge_activity_cache_%s";
    private static final int CACHE_TIME=TimeUtils.DAY_SECONDS;

    /**
     * This group name is combined with the injected Redis service to pick the cache client.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public RechargeActivityServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, RechargeActivityEntity.class);
    }

    @Override
    protected IDao<RechargeActivityEntity> getDao() {
        return _dao;
    }

    @Override
    protected String[] getSubKeys(RechargeActivityEntity entity) {
        // No sub keys are supplied for any entity.
        return new String[0];
    }

    protected IRedis getCacheClient(){
        return CacheUtils.getRedisCacheClient(cacheService,cacheServiceName);
    }

    @Override
    public void delFromCache(RechargeActivityEntity entity) {
        super.delFromCache(entity);
    }

    @Override
    public List<RechargeActivityEntity> getRechargeList(Long orgId, Integer orgType) {
        // An empty mutable list is returned here, so callers never receive null.
        if(orgId == null || orgType == null){
            return Lists.newArrayList();
        }
        RechargeActivityEntity param = new RechargeActivityEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        // The example entity has only orgId and orgType set. It is passed to the inherited find
        // together with 0 and 50.
        return find(param,0,50);
    }
}
