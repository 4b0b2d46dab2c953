/*
 * Implements the house worker category config service on BaseEntityDataService. Entities are
 * cached under a key pattern given to the base class, plus a secondary key built from corp id and
 * category. getConfig rebuilds that same secondary key from its arguments and asks the base
 * class's getByIndex for the entity, so getSubKeys and getConfig must format the key identically.
 * The constructor also stores the instance in a static field that getSelfService returns.
 */
package com.obbedex.housekeeping.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.user.dao.IHouseWorkerCategoryConfigDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerCategoryConfigService;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class HouseWorkerCategoryConfigServiceImpl extends BaseEntityDataService<HouseWorkerCategoryConfigEntity> implements IHouseWorkerCategoryConfigService {
    @Inject
    private IHouseWorkerCategoryConfigDao _dao;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1_";
    private static final String CACHE_PRE_KEY = VERSION + "houseWorkerCategoryConfig";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_cache_%s";
    /**
     * Takes corp id then category; getSubKeys and getConfig both fill it in that order.
     */
    private static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_sub_cache_%s_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";
    /**
     * Each constructor call overwrites this field, so it holds the most recently built instance
     * and is null until one is built.
     */
    static HouseWorkerCategoryConfigServiceImpl _self = null;
    public static HouseWorkerCategoryConfigServiceImpl getSelfService() {
        return _self;
    }
    @Inject
    public HouseWorkerCategoryConfigServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, HouseWorkerCategoryConfigEntity.class);
        _self = this;
    }


    public String getPreKey() {
        return CACHE_PRE_KEY;
    }


    @Override
    protected String[] getSubKeys(HouseWorkerCategoryConfigEntity e) {
        // A null corp id becomes the text "null" through concatenation; corp 7 with category
        // "clean" yields the values "7" and "clean".
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{e.getCorpId()+"" ,e.getCategory()});
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<HouseWorkerCategoryConfigEntity> getDao() {
        return _dao;
    }
    /**
     * Only delegates to the base implementation, leaving its behaviour unchanged.
     */
    @Override
    public void delAllCache() {
        super.delAllCache();
    }
    @Override
    public HouseWorkerCategoryConfigEntity getConfig(Long corpId, String category) {
        // isEmpty treats null and "" as empty but lets a blank string such as " " through; a null
        // corpId also returns null without touching the cache or DAO.
        if(StringUtils.isEmpty(category) || corpId == null){
            return null;
        }
        HouseWorkerCategoryConfigEntity param = new HouseWorkerCategoryConfigEntity();
        param.setCorpId(corpId);
        param.setCategory(category);

        // Builds the same key as getSubKeys: corp 7 and category "clean" produce "7" and "clean"
        // in the same order in both places.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, new Object[]{param.getCorpId()+"", param.getCategory()});

        // The base class's getByIndex receives an entity holding only corp id and category,
        // together with the matching secondary key.
        return getByIndex(param, key);
    }
}
