/*
 * Data service for gift bag product info entities. The base class is given the key pattern
 * "hk.v1.0.4giftbag_pdinfo_cache_%s", a lifetime and the entity class. The overrides provide the
 * DAO, the Redis client and no sub-keys. The one added query, findByName, bypasses the cache and
 * searches the DAO by company and name fragment.
 */
package com.obbedex.housekeeping.basicservice.module.product.service.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.dao.IGiftbagProductInfoDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftbagProductInfoDbServiceImpl extends BaseEntityDataService<GiftbagProductInfoEntity> implements IGiftbagProductInfoDbService {
    protected final static Logger logger = LoggerFactory.getLogger(GiftbagProductInfoDbServiceImpl.class);
    @Inject
    private IGiftbagProductInfoDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.4";
    public static final String CACHE_PRE_KEY = "giftbag_pdinfo_cache";
    private static final String CACHE_KEY = VERSION+CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private final String cacheServiceName = "core_cache_group_entity_0";


    @Inject
    public GiftbagProductInfoDbServiceImpl() {//缓存的key, 过期时间 秒
        super(CACHE_KEY, CACHE_TIME, GiftbagProductInfoEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected IDao<GiftbagProductInfoEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(GiftbagProductInfoEntity apiSo) {
        // An empty array means no extra keys are derived from an entity.
        return new String[0];
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    public List<GiftbagProductInfoEntity> findByName(Long corpId, String name) {
        // A null or empty name, or a company id that is null or below 1, gives an empty list
        // without a query. A name made only of spaces is not empty and is still searched.
        if (StringUtils.isEmpty(name) || corpId == null || corpId < 1) {
            return Lists.newArrayList();
        }
        // The name is wrapped in % on both sides, so "gift" becomes "%gift%", and is passed with
        // the corp org type index.
        String searchStr = "%"+name+"%";
        return this._dao.findByName(corpId, OrgTypeEnum.corp.getIndex(), searchStr);
    }
}
