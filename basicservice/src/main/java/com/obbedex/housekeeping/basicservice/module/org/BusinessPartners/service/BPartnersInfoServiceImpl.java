/*
 * Cached data service for business-partner organisation rows, where BaseEntityDataService does the
 * work and this subclass supplies the DAO, a Redis client and the cache key settings. Keys are
 * built from CACHE_KEY and kept for TimeUtils.DAY_SECONDS. The Redis group name is the same one
 * CorpInfoServiceImpl uses, so the two services share a Redis group and are kept apart only by
 * their key prefixes.
 */
package com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.service;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.dao.IBPartnersInfoDao;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.mycommon.utils.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BPartnersInfoServiceImpl extends BaseEntityDataService<BPartnersInfoEntity> implements IBPartnersInfoService {

    protected final static Logger logger = LoggerFactory.getLogger(BPartnersInfoServiceImpl.class);

    @Inject
    private IBPartnersInfoDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;


    /**
     * Part of every key, giving "hk.v1.0.3_org_business_partners_cache_%s" today; changing it
     * leaves entries written under the old prefix unread.
     */
    private static final String VERSION = "hk.v1.0.3_";
    private static final String CACHE_PRE_KEY = VERSION + "org_business_partners_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public BPartnersInfoServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, BPartnersInfoEntity.class);
    }

    @Override
    protected IDao<BPartnersInfoEntity> getDao() {
        return _dao;
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(BPartnersInfoEntity bPartnersInfoEntity) {
        return new String[0];
    }

    /**
     * Resolves the client by group name on every call instead of holding one.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }
}
