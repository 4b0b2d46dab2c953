/*
 * Service contract for limit-buy activities. It adds a lookup of the activity tied to one goods id
 * and type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;

public interface ILimitBuyActivityService extends IEntityDataService<LimitBuyActivityEntity>{

	LimitBuyActivityEntity isGoodsJoinActivity(Long goodsId, Integer type);

}
