/*
 * Service contract for buy-give activities. It adds a lookup of the activity tied to one goods id
 * and type.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;

public interface IBuyGiveActivityService extends IEntityDataService<BuyGiveActivityEntity>{

	BuyGiveActivityEntity getActiveByBuyGoods(Long goodsId,
			Integer type);

}
