package com.obbedex.housekeeping.webbase.module.product.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.product.mapper.IOrgPdServiceMapper;

import java.util.List;

/**
 * Lookups of org-owned service products by name and org, returning the newest (highest id) match.
 */
public class OrgPdServiceLogicImpl extends MapperDao<OrgPdServiceEntity> implements IOrgPdServiceLogic {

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
        List<OrgPdServiceEntity> orgPdServiceEntityList = _orgPdServiceMapper.getWhereEntityList(OrgPdServiceEntity.class, where, 0, 3);
        return orgPdServiceEntityList;
    }


}
