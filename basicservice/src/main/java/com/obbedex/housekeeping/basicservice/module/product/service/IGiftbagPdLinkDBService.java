package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;

import java.util.List;

/**
 * 
 * 礼包链接产品Service描述
 */
public interface IGiftbagPdLinkDBService extends IEntityDataService<GiftbagPdLinkEntity> {

	/**
	 * 获取礼包链接的服务
	 */
	public List<GiftbagPdLinkEntity> getGoodsFromCache(Long giftbagId);
}
