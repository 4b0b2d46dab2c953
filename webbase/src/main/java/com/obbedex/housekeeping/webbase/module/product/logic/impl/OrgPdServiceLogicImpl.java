package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.impl.OrgPdServiceServiceImpl;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgPdServiceMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookups of org-owned service products by name and org, returning the newest (highest id) match.
 */
public class OrgPdServiceLogicImpl extends MapperDao<OrgPdServiceEntity> implements IOrgPdServiceLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrgPdServiceLogicImpl.class);

    @Inject
    @ServiceRedis
    INameResourceService<IRedis> cacheService;

    @Inject
    IOrgPdServiceMapper _orgPdServiceMapper;

    @Inject
    public OrgPdServiceLogicImpl(IOrgPdServiceMapper mapper) {
        super(mapper, OrgPdServiceEntity.class);
    }

    @Override
    public void updateInventory(Long shopProductId, Long count) {
        // No null checks here; arguments go straight to the mapper.
        _orgPdServiceMapper.updateInventory(shopProductId, count);
    }

    @Override
    public OrgPdServiceEntity getShopProduct(Long shopId, String productName) {
        Wheres where = Wheres.where().equal("name", productName).equal("orgId", shopId)
                .equal("orgType", OrgTypeEnum.shop.getIndex()).orderDesc("id");
        // Only the first three rows are read, newest first, and the first one wins.
        List<OrgPdServiceEntity> orgPdServiceEntityList = _orgPdServiceMapper.getWhereEntityList(OrgPdServiceEntity.class, where, 0, 3);
        if (orgPdServiceEntityList != null && orgPdServiceEntityList.size() >= 1) {
            return orgPdServiceEntityList.get(0);
        }
        return null;
    }

    @Override
    public OrgPdServiceEntity getOrgProduct(Long orgId, Integer orgType, String productName) {

        Wheres where = Wheres.where().equal("name", productName).equal("orgId", orgId)
                .equal("orgType", orgType).orderDesc("id");
        List<OrgPdServiceEntity> orgPdServiceEntityList = _orgPdServiceMapper.getWhereEntityList(OrgPdServiceEntity.class, where, 0, 3);
        if (orgPdServiceEntityList != null && orgPdServiceEntityList.size() >= 1) {
            return orgPdServiceEntityList.get(0);
        }
        return null;
    }

    @Override
    public OrgPdServiceEntity getShopProductFromCache(Long shopId, String productName) {
        return getShopProduct(shopId, productName);
    }

    @Override
    public List<OrgPdServiceEntity> getOrgProductByProduct(Long productId) {
        Wheres where = Wheres.where().equal("productId", productId).orderDesc("id");
        List<OrgPdServiceEntity> orgPdServiceEntityList = _orgPdServiceMapper.getWhereEntityList(OrgPdServiceEntity.class, where, null, null);
        return orgPdServiceEntityList;
    }

    @Override
    public void delAllCache() {
        try {
            IRedis redis = CacheUtils.getRedisCacheClient(cacheService, "core_cache_group_entity_0");
            for (String key : redis.keys("*" + OrgPdServiceServiceImpl.CACHE_PRE_KEY + "*")) {
                redis.del(key);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
