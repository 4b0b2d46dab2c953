/*
 * Gift bag service over GiftbagProductInfoEntity, adding a name lookup to the generic data
 * operations.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;

import java.util.List;

/**
 * 
 * 礼包Service描述
 */
public interface IGiftbagProductInfoDbService extends IEntityDataService<GiftbagProductInfoEntity> {
	
	/**
	 * Takes no org type, although IGiftbagProductInfoDao.findByName also filters on org_type.
	 */
	public List<GiftbagProductInfoEntity> findByName(Long orgId, String name);
}
