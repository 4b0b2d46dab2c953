/*
 * Price service over GoodsPriceEntity, listing prices by org and type with an optional VIP level,
 * or fetching one price.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;

import java.util.List;

/**
 * 
 * 商品价格Service描述
 */
public interface IGoodsPriceService extends IEntityDataService<GoodsPriceEntity> {

	public List<GoodsPriceEntity> getGoodsPriceList(Long orgId, Integer type);
	
	public List<GoodsPriceEntity> getGoodsPriceList(Long orgId, Integer type, Integer vipLevel);
	
	/**
	 * Returns a single entity selected by five keys: org, type, VIP level, stype and goods sid.
	 */
	public GoodsPriceEntity getGoodPrice(Long orgId, Integer type, Integer vipLevel, String stype, Integer goodsSid);

}
