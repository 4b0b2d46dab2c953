/*
 * Cached shop data service. Single shops come through the inherited get and getByIndex of
 * BaseEntityDataService, keyed by id, with a secondary key per shop code. Nearby search first
 * turns ids into entities that have coordinates. It then keeps those within a Vincenty radius of a
 * center point, stamps each with a distance and sorts them ascending. Corporate and full listings
 * call the DAO's find directly.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.service.impl;

import ch.hsr.geohash.WGS84Point;
import ch.hsr.geohash.queries.GeoHashCircleQuery;
import ch.hsr.geohash.util.VincentyGeodesy;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.shop.dao.IShopDao;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopServiceImpl extends BaseEntityDataService<ShopInfoEntity> implements IShopService{

	protected static final Logger logger = LoggerFactory.getLogger(ShopServiceImpl.class);
	
    @Inject
    private IShopDao _shopDao;
    
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;

	/**
	 * Primary key pattern for one shop, built on the shared prefix and passed with CACHE_TIME to
	 * the base class.
	 */
	private static final String CACHE_KEY = CACHE_PRE_KEY + "_shop_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	/**
	 * Redis resource group name that getCacheClient resolves.
	 */
	private static final String _cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public ShopServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, ShopInfoEntity.class);
	}

	@Override
	protected IDao<ShopInfoEntity> getDao() {
		return _shopDao;
	}

	/**
	 * Only a non-empty code yields a secondary key; a shop with a null or empty code gets an empty
	 * array, so no code key is produced for it.
	 */
	@Override
	protected String [] getSubKeys(ShopInfoEntity entity){
				
		//根据Code
		if (StringUtils.isNotEmpty(entity.getCode()))
		{
			String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCode());
			return new String[] { key };
		}
		else{ 
			return new String[] { };
		}
	}
	
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}

	public String getPreKey() {
		return CACHE_PRE_KEY;
	}
	
	@Override
	public void delFromCache(ShopInfoEntity entity) {
		super.delFromCache(entity);
	}
	
	@Override
	public ShopInfoEntity getShop(Long shopId) {
		ShopInfoEntity entity = get(shopId);
		return entity;
	}

	@Override
	public ShopInfoEntity getShopByCode(String shopCode) {
		
		// Builds the same key that getSubKeys produces for a shop with this code, so lookup and
		// cached entry match.
		String subkey = CacheUtils.genCacheKey(CACHE_SUB_KEY, shopCode);
		
		// Template entity carrying only the code, passed to getByIndex together with the key.
		ShopInfoEntity param = new ShopInfoEntity();
		param.setCode(shopCode);

		ShopInfoEntity entity = (ShopInfoEntity) this.getByIndex(param, subkey);
		return entity;
	}
	
	@Override
	public List<ShopInfoEntity> getNearShops(List<Long> shopList, Long centerlat,
			 Long centerlng, Double radius) {

		List<ShopInfoEntity> shopEntityList = Lists.newArrayList();
		
		// Ids that fail to load are logged and skipped; a shop that comes back null fails on
		// getLat and is caught the same way.
		for (Long shopId : shopList) {
			try {
				ShopInfoEntity shop = this.get(shopId);		
				if (shop.getLat() != null && shop.getLng() != null)
				{
					shopEntityList.add(shop);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Shops without coordinates are already dropped here; filtering and sorting happen in
		// getNearShops2.
		return getNearShops2(shopEntityList, centerlat, centerlng, radius);
	}
	@Override
	public List<ShopInfoEntity> getNearShops2(List<ShopInfoEntity> shopList, Long centerlat,
				 Long centerlng, Double radius) {
		
		// With no center or radius, the input is returned as is: unfiltered, unsorted and with no
		// distance set.
		if (centerlat == null || centerlng == null || radius == null)
		{
			return shopList;
		}
		
		// Divides the stored scaled integers by GeoUtils.SCALE to get degrees.
		WGS84Point center = new WGS84Point(centerlat *1.0f / GeoUtils.SCALE, centerlng *1.0f/ GeoUtils.SCALE);
		  
		GeoHashCircleQuery query = new GeoHashCircleQuery(center, radius);
		
		List<ShopInfoEntity> shopEntityList = Lists.newArrayList();
		
		for (ShopInfoEntity shop : shopList) {
			try {

				if (HomeKeepingUtils.isValidLatLng(shop.getLat(), shop.getLng()))
				{
					
					WGS84Point location = new WGS84Point(
							shop.getLat() * 1.0f / GeoUtils.SCALE, shop.getLng()
									* 1.0f / GeoUtils.SCALE);
					// This value, not the Vincenty distance below, is what is stored on the shop
					// and used for sorting.
					double distance = GeoUtils
							.GetDistance(
									centerlat * 1.0d / GeoUtils.SCALE,
									centerlng * 1.0f / GeoUtils.SCALE,
									shop.getLat() * 1.0f/ GeoUtils.SCALE,
									shop.getLng() * 1.0f/ GeoUtils.SCALE);
					// Radius is compared with Vincenty meters, and a shop exactly on the radius is
					// kept.
					if (VincentyGeodesy.distanceInMeters(center, location) <= radius)
					{
						// Sets the distance on the passed-in entity itself, so callers see it on
						// their own objects.
						shop.setDistance(distance);
						shopEntityList.add(shop);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

		}

		// Sorts ascending by distance; Collections.sort is stable, so shops whose rounded
		// distances tie keep their input order.
		Collections.sort(shopEntityList, new DistanceSortByDistance<ShopInfoEntity>());
		
		return shopEntityList;
		
	}

	@Override
	public List<ShopInfoEntity> getCorpShops(Long corpId, Integer nstate) {
		
		// Filters on the corporation as owning organisation, the given status and the corp
		// organisation type.
		ShopInfoEntity param = new ShopInfoEntity();
		param.setOrgId(corpId);
		param.setNstatus(nstate);
		param.setOrgType(OrgTypeEnum.corp.getIndex());
		
		List<ShopInfoEntity> shopList = _shopDao.find(param, null, null);
		
		return shopList;
	}

	@Override
	public List<ShopInfoEntity> getAllShops() {
		ShopInfoEntity param = new ShopInfoEntity();
		
		List<ShopInfoEntity> shopList = _shopDao.find(param, null, null);
		
		return shopList;
	}
	
    //距离排序函数
    
    class DistanceSortByDistance<T>  implements Comparator<T>{
	
    	/**
    	 * Rounds both distances and subtracts them. For example, 1200.4 and 850.6 give 1200 - 851
    	 * = 349, so the first shop sorts after the second. Equal rounded values, or a null on
    	 * either side, compare as equal.
    	 */
    	@Override
    	public int compare(Object o1, Object o2) {
    		ShopInfoEntity s1 = (ShopInfoEntity) o1;
    		ShopInfoEntity s2 = (ShopInfoEntity) o2;
			if (s1.getDistance() == null || s2.getDistance() == null)
			{
				return 0;
			}
    		long weight = Math.round( s1.getDistance()) -  Math.round(s2.getDistance());
    		return (int) weight;
    	}
    }


}
