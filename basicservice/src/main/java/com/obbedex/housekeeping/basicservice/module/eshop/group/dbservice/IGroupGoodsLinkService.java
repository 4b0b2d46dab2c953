/*
 * Extends the generic entity data service for group-goods links with a cached lookup of a group's
 * goods by organisation and type, a count per goods category, and a redeclared delFromCache.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;

import java.util.List;

/**
 * 团Group 商品关联服务
 */
public interface IGroupGoodsLinkService extends IEntityDataService<GroupGoodsLinkEntity> {

	 List<GroupGoodsLinkEntity> getGroupGoodsFromCache(long id, Integer orgId, Integer type);

	long getGroupGoodsCount(long goodsCategoryId);

	@Override
	void delFromCache(GroupGoodsLinkEntity goodGroupLink);
}
