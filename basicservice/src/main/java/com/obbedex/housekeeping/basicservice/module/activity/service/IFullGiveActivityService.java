/*
 * Service contract for full-give activities. It adds a lookup of the activity tied to one goods id
 * and type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;

public interface IFullGiveActivityService extends IEntityDataService<FullGiveActivityEntity>{

	FullGiveActivityEntity isGoodsJoinActivity(Long goodsId, Integer type);

}
