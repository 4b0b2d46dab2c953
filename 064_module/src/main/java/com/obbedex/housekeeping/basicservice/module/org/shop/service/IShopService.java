/*
 * Declares the shop service: lookups by id or code, listings per corporation or of all shops, and
 * radius filtering. It also holds VERSION and CACHE_SUB_KEY, which the implementation uses for its
 * cache keys.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.service;

import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

public interface IShopService extends IEntityDataService<ShopInfoEntity> {
	static final String VERSION = "hk.v1.0.3_";
	/**
	 * Formatted with the shop code alone, so each code maps to one sub key regardless of
	 * corporation.
	 */
	static final String CACHE_SUB_KEY = VERSION + "org_shop_code_sub_cache_%s";
	
	@Override
	void delFromCache(ShopInfoEntity entity) ;

	ShopInfoEntity getShop(Long orgShopInfoId);

	ShopInfoEntity getShopByCode(String shopCode);

	List<ShopInfoEntity> getCorpShops(Long corpId, Integer nstate);

	/**
	 * 
	 * 获取所有商铺
	 */
	List<ShopInfoEntity> getAllShops();

	/**
	 * Takes shop ids, loads each shop and then applies the same radius filter as getNearShops2,
	 * which takes entities that are already loaded.
	 */
	List<ShopInfoEntity> getNearShops(List<Long> shopList, Long centerlat,
			Long centerlng, Double radius);
	
	List<ShopInfoEntity> getNearShops2(List<ShopInfoEntity> shopList, Long centerlat,
			Long centerlng, Double radius);
}
