/*
 * Contract for looking up shops by id or code, listing shops for one corporation or for all, and
 * searching shops within a radius, plus the cache key constants the implementation builds on.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;

import java.util.List;

public interface IShopService extends IEntityDataService<ShopInfoEntity>{

	/**
	 * Versioned prefix shared by every shop cache key, so changing it changes every key derived
	 * from it.
	 */
	static final String VERSION = "hk.v1.0.4_";
	static final String CACHE_PRE_KEY = VERSION +"org_shop_code_sub_cache" ;
	/**
	 * The %s placeholder receives a shop code to form the per-code secondary key.
	 */
	static final String CACHE_SUB_KEY = CACHE_PRE_KEY + "_%s";
	
	@Override
	void delFromCache(ShopInfoEntity entity);
	
	ShopInfoEntity getShop(Long shopId);

	ShopInfoEntity getShopByCode(String shopCode);

	//公司的店铺列表
	List<ShopInfoEntity> getCorpShops(Long corpId, Integer nstate);
	
	//所有店铺列表
	List<ShopInfoEntity> getAllShops();

	
	/**
	 * Coordinates are integers scaled by GeoUtils.SCALE; the implementation compares radius
	 * against Vincenty meters.
	 */
	List<ShopInfoEntity> getNearShops(List<Long> shopList, Long centerlat, Long centerlng, Double radius);

	List<ShopInfoEntity> getNearShops2(List<ShopInfoEntity> shopList, Long centerlat, Long centerlng, Double radius);

}
