/*
 * Extends the generic entity data service for hot-goods links with a list query that takes a
 * last-time value and an organisation id.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;

import java.util.List;

/**
 * 团Group 热销商品服务
 */
public interface IOrgHotGoodsLinkService extends IEntityDataService<OrgHotGoodsLinkEntity> {

	List<OrgHotGoodsLinkEntity> getHotGoods(Long lastTime, Integer orgId);
}
