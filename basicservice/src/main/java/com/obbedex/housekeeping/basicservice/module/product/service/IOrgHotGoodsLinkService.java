/*
 * Data service for OrgHotGoodsLinkEntity records, adding to the inherited entity operations a list
 * lookup by org and goods type.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * 推荐商品Service
 */
public interface IOrgHotGoodsLinkService extends IEntityDataService<OrgHotGoodsLinkEntity> {

    /**
     * Arguments are boxed Long and Integer, so callers may pass null here.
     */
    public List<OrgHotGoodsLinkEntity> getHotGoods(Long orgId, Integer goodsType);
}
