package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 机构服务产品逻辑,包括代码,缓存等操作
 */
public interface IOrgProductLogic extends IEntityLogic<OrgProductEntity> {

    /**
     * 获取服务产品代码
     * @param shopId
     * @param productCode
     * @return
     */
    OrgProductEntity getShopProduct(Long shopId, String productCode);

    /**
     * 获取机构的服务产品代码
     * @param orgId
     * @param orgType
     * @param productCode
     * @return
     */
    OrgProductEntity getOrgProduct(Long orgId, Integer orgType, String productCode);

    /**
     * 获取服务商品代码,存在缓存中
     * @param shopId
     * @param productCode
     * @return
     */
    OrgProductEntity getShopProductFromCache(Long shopId, String productCode);

    /**
     *  获取原产品下机构的商品
     * @param productId
     * @return
     */
    List<OrgProductEntity> getOrgProductByProduct(Long productId);
}
