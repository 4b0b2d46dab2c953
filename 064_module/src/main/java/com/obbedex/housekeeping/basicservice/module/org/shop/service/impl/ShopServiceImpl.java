/*
 * Provides shop lookup and nearby-shop search on top of the cached base entity service. Single
 * shops are read by id through get, or by code through getByIndex with a sub key that getSubKeys
 * also builds. Listings go straight to the DAO. Nearby search converts stored scaled coordinates
 * to degrees, keeps the shops inside a geohash circle query around the centre, records each one's
 * distance and sorts them nearest first.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.service.impl;

import ch.hsr.geohash.WGS84Point;
import ch.hsr.geohash.queries.GeoHashCircleQuery;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.shop.dao.IShopDao;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopServiceImpl extends BaseEntityDataService<ShopInfoEntity> implements IShopService {
	protected static final Logger logger = LoggerFactory.getLogger(ShopServiceImpl.class);

	@Inject
	private IShopDao _shopDao;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> _cacheService;
	
	/**
	 * Primary key format, sharing the interface's VERSION prefix with CACHE_SUB_KEY.
	 */
	private static final String CACHE_KEY = IShopService.VERSION + "org_shop_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	private final static String _cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public ShopServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, ShopInfoEntity.class);
	}

	@Override
	protected IDao<ShopInfoEntity> getDao() {
		return _shopDao;
	}

	@Override
	protected String[] getSubKeys(ShopInfoEntity shopInfoEntity) {
		// A shop with an empty code registers no sub key, so only its primary key is managed for
		// it.
		if (StringUtils.isNotEmpty(shopInfoEntity.getCode())) {
			String key = CacheUtils.genCacheKey(IShopService.CACHE_SUB_KEY, shopInfoEntity.getCode());
			return new String[] { key };
		}
		return new String[]{};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
	}
	
	@Override
	public void delFromCache(ShopInfoEntity entity) {
		super.delFromCache(entity);
	}
	
	@Override
	public ShopInfoEntity getShop(Long shopId){
		ShopInfoEntity entity = this.get(shopId);
		return entity;
	}

	@Override
	public ShopInfoEntity getShopByCode(String shopCode){
		// Built from the same CACHE_SUB_KEY format as getSubKeys, so a code lookup reads the key a
		// coded shop was registered under.
		String subkey = CacheUtils.genCacheKey(IShopService.CACHE_SUB_KEY, shopCode);
		ShopInfoEntity param = new ShopInfoEntity();
		param.setCode(shopCode);
		ShopInfoEntity entity = this.getByIndex(param, subkey);
		return entity;
	}

	@Override
	public List<ShopInfoEntity> getNearShops(List<Long> shopList,
			Long centerlat, Long centerlng, Double radius) {
		List<ShopInfoEntity> shopEntityList = Lists.newArrayList();
		// Each id is loaded separately. An id whose lookup throws, including a null shop hitting
		// getLat, is logged and skipped. Shops missing either coordinate are dropped before
		// filtering.
		for (Long shopId : shopList) {
			try {
				ShopInfoEntity shop = this.get(shopId);
				if (shop.getLat() != null && shop.getLng() != null) {
					shopEntityList.add(shop);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return getNearShops2(shopEntityList, centerlat, centerlng, radius);
	}

	@Override
	public List<ShopInfoEntity> getNearShops2(List<ShopInfoEntity> shopList,
			Long centerlat, Long centerlng, Double radius) {
		// If the centre or the radius is missing, the input list is returned as is: unfiltered,
		// unsorted and without distances.
		if (centerlat == null || centerlng == null || radius == null) {
			return shopList;
		}
		// Coordinates are stored as longs scaled by GeoUtils.SCALE, so dividing by it gives
		// degrees for WGS84Point.
		WGS84Point center = new WGS84Point(
                (centerlat * 1.0F) / GeoUtils.SCALE,
                (centerlng * 1.0F) / GeoUtils.SCALE);
		// Shops outside the circle query are excluded by radius; the remaining valid shops are
		// returned sorted by distance.
		GeoHashCircleQuery circleQuery = new GeoHashCircleQuery(center, radius);
		List<ShopInfoEntity> shopEntityList = Lists.newArrayList();
		for (ShopInfoEntity shop : shopList) {
			try {
				// Shops whose coordinates fail HomeKeepingUtils.isValidLatLng are skipped before
				// any point is built from them.
				if (!HomeKeepingUtils.isValidLatLng(shop.getLat(), shop.getLng())) {
					continue;
				}
				WGS84Point cg = new WGS84Point(
		                (shop.getLat() * 1.0F) / GeoUtils.SCALE,
		                (shop.getLng() * 1.0F) / GeoUtils.SCALE);
				if (!circleQuery.contains(cg)) {
					continue;
				}
				// The distance is computed separately from the circle test and stored on the shop
				// entity itself, so the objects in the caller's list are changed.
				double distance = GeoUtils.GetDistance(
						(centerlat *1.0 / GeoUtils.SCALE),
						(centerlng * 1.0F / GeoUtils.SCALE),
						(shop.getLat() * 1.0F / GeoUtils.SCALE),
						(shop.getLng() * 1.0F / GeoUtils.SCALE));
				shop.setDistance(distance);
				shopEntityList.add(shop);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Sorts ascending by rounded distance. Collections.sort is stable, so shops that compare
		// equal keep their input order.
		Collections.sort(shopEntityList, new DistanceSortByDistance());
		return shopEntityList;
	}

	@Override
	public List<ShopInfoEntity> getCorpShops(Long corpId, Integer nstate) {
		ShopInfoEntity param = new ShopInfoEntity();
		param.setOrgId(corpId);
		param.setNstatus(nstate);
		param.setOrgType(OrgTypeEnum.corp.getIndex());
		// Filters on the corporation as orgId, with orgType set to corp, plus the given status.
		List<ShopInfoEntity> shopList = _shopDao.find(param , null, null);
		return shopList;
	}

	@Override
	public List<ShopInfoEntity> getAllShops() {
		ShopInfoEntity param = new ShopInfoEntity();
		// Uses an entity with no fields set as the filter, passing null for both paging arguments.
		List<ShopInfoEntity> shopList = _shopDao.find(param , null, null);
		return shopList;
	}

	/**
	 * Orders shops by distance rounded to whole units. If either distance is null the pair counts
	 * as equal.
	 */
	class DistanceSortByDistance<T> implements Comparator<T> {

		@Override
		public int compare(Object o1, Object o2) {
			ShopInfoEntity s1 = (ShopInfoEntity) o1;
			ShopInfoEntity s2 = (ShopInfoEntity) o2;
			if (s1.getDistance() == null || s2.getDistance() == null) {
				return 0;
			}
			// For example, 12.2 and 12.4 both round to 12 and compare equal, while 12.4 against
			// 12.6 gives 12 minus 13, which is -1.
			long weight = (Math.round(s1.getDistance()) - Math.round(s2.getDistance()));
			return (int) weight;
		}

	}

	

}
