package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IOrgPdServiceLogic extends IEntityLogic<OrgPdServiceEntity> {

    /**
     * Updates the stock held for one goods item in one shop.
     */
    void updateInventory(Long shopId, Long goodsId);

    /**
     * 获取服务产品代码
     * @param shopId
     * @param productCode
     * @return
     */
    OrgPdServiceEntity getShopProduct(Long shopId, String productCode);

    /**
     * 获取机构的服务产品代码
     * @param orgId
     * @param orgType
     * @param productCode
     * @return
     */
    OrgPdServiceEntity getOrgProduct(Long orgId, Integer orgType, String productCode);

    /**
     * 获取服务商品代码,存在缓存中
     * @param shopId
     * @param productCode
     * @return
     */
    OrgPdServiceEntity getShopProductFromCache(Long shopId, String productCode);

    /**
     *  获取原产品下机构的商品
     * @param productId
     * @return
     */
    List<OrgPdServiceEntity> getOrgProductByProduct(Long productId);

    /**
     * Removes the cached service products from Redis.
     */
    void delAllCache();
}
