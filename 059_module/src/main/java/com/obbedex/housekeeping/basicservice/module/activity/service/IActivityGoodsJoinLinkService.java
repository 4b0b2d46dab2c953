/*
 * Declares the data service for links between goods and activities, adding one lookup by goods id,
 * goods type and activity type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

public interface IActivityGoodsJoinLinkService extends IEntityDataService<ActivityGoodsJoinLinkEntity> {
	ActivityGoodsJoinLinkEntity isGoodsJoinActivity(Long goodsId, Integer goodsType, Integer activityType);
}
