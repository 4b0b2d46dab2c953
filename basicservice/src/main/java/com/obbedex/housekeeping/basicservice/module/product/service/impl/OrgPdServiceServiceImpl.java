/*
 * Data service for organisation product service entities, set up like the other product services.
 * It uses the key pattern "hk.v1.0.6_org_pdservice_cache_%s" with lifetime CACHE_TIME, the
 * injected DAO, a Redis client looked up by group name, and no sub-keys. Its one query,
 * findByName, goes straight to the DAO with a company id and a name fragment.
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
import com.obbedex.housekeeping.basicservice.module.product.dao.IOrgPdServiceDao;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IOrgPdServiceService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgPdServiceServiceImpl extends BaseEntityDataService<OrgPdServiceEntity> implements IOrgPdServiceService {
    protected final static Logger logger = LoggerFactory.getLogger(OrgProductServiceImpl.class);

    @Inject
    private IOrgPdServiceDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.6_";
    public static final String CACHE_PRE_KEY = "org_pdservice_cache";
    private static final String CACHE_KEY = VERSION + CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    private static final int CACHE_ORG_PRODUCT_TIME = TimeUtils.SECONDS_HOUR*6;
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgPdServiceServiceImpl() {//缓存的key, 过期时间 秒
        super(CACHE_KEY, CACHE_TIME, OrgPdServiceEntity.class);
    }

    @Override
    protected IDao<OrgPdServiceEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(OrgPdServiceEntity goodsPriceEntity) {
        return new String[0];
    }

    protected IRedis getCacheClient() {
        // A fresh lookup of the named Redis client is made on each call.
        return CacheUtils.getRedisCacheClient(this.cacheService, this.cacheServiceName);
    }

    @Override
    public List<OrgPdServiceEntity> findByName(Long corpId, String name) {
        // Needs a non-empty name and a company id of at least 1; otherwise an empty list is
        // returned and the DAO is not called.
        if (StringUtils.isEmpty(name) || corpId == null || corpId < 1) {
            return Lists.newArrayList();
        }
        // For example, "wash" becomes "%wash%" and is passed to the DAO along with the corp org
        // type index.
        String searchStr = "%"+name+"%";
        return this._dao.findByName(corpId, OrgTypeEnum.corp.getIndex(), searchStr);
    }
    public String getPreKey() {
        return CACHE_PRE_KEY;
    }
}
