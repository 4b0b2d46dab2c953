/*
 * Keeps an in-memory cache of working couriers that a timer refreshes, answers per-shop courier
 * lookups from it, and asks the order services for per-courier product counts. init schedules
 * three repeating jobs: LoadCouriers rebuilds the courier and shop maps, CleanCouriersData passes
 * every cached courier's mobile to an async task that trims tracks through delCouriersTrack, and a
 * statistics job calls an empty method. Lookups read only what the load job last wrote. The count
 * methods query the span from the start of today to now.
 */
package com.obbedex.business.center.modules.courier.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.business.center.modules.courier.ICourierLogic;
import com.obbedex.business.center.modules.courier.async.CourierGeoAsynImpl;
import com.obbedex.business.center.service.global.impl.GlobalServiceImpl;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.module.user.entity.CourierTracksEntity;
import com.obbedex.walnut.basicservice.module.user.entity.CourierUserEntity;
import com.obbedex.walnut.basicservice.module.user.service.ICourierTracksService;
import com.obbedex.walnut.basicservice.module.user.service.ICourierUserService;
import com.obbedex.walnut.eshopservice.common.constants.Order4LogisticsProgressEnum;
import com.obbedex.walnut.eshopservice.module.order.entity.CourierOrderEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.service.ICourierOrderService;
import com.obbedex.walnut.eshopservice.module.order.service.IOrderProductService;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourierLogicImpl implements ICourierLogic {

	protected static final Logger logger = LoggerFactory
			.getLogger(CourierLogicImpl.class);

	@Inject
	public CourierLogicImpl() {

	}

	/**
	 * Courier id to courier for every courier any load has seen; LoadCouriers adds or replaces
	 * entries and never removes them, and CleanCouriersData reads all values.
	 */
	Map<Long, CourierUserEntity> _couriersMap = Maps.newConcurrentMap();// 骑手列表
	/**
	 * Shop id to that shop's couriers; each load replaces the whole map instead of editing it.
	 */
	Map<Long, List<CourierUserEntity>> _shopCouriersMap = Maps
			.newConcurrentMap();

	@Inject
	IOrderProductService _eshopOrderProductService;

	@Inject
	ICourierOrderService _courierOrderService;

	@Inject
	ICourierUserService _courierService;

	@Inject
	ICourierTracksService _courierTacksService;

	@Inject
	private IScheduleService _scheduleService;

	@Override
	public void init() throws Exception {
		// All three jobs first run 10 seconds after init and then repeat with a fixed delay:
		// statistics every 20 minutes, reload every 10 minutes, track cleanup every hour.
		_scheduleService.addFixedDelayTask(new CourierStatisticsThread(this),
				10L * TimeUtils.SECOND, 20L * TimeUtils.MIN);
		_scheduleService.addFixedDelayTask(new LoadDataThread(this),
				10L * TimeUtils.SECOND, 10L * TimeUtils.MIN);
		_scheduleService.addFixedDelayTask(new CleanCouriersDataThread(this),
				10L * TimeUtils.SECOND, 1L * TimeUtils.HOUR);// 1小时清理一次
	}

	@Override
	public final List<CourierUserEntity> getShopCouriers(Long shopId) {
		try {
			if (shopId == null) {
				return Lists.newArrayList();
			}
			// Returns null, not an empty list, for a shop with no cached couriers, which includes
			// every shop before the first load.
			return _shopCouriersMap.get(shopId);
		} catch (Exception exp) {
			return null;
		}
	}

	@Override
	public void delCouriersTrack(String mobile, int count) {
		// A count below 1 would make count - 1 an invalid index, so such calls do nothing.
		if (count < 1) {
			return;
		}

		try {
			CourierTracksEntity param = new CourierTracksEntity();
			param.setMobile(mobile);
			// Reads at most count + 2 tracks in ascending id order. Example: count 10 fetches up
			// to 12 rows; if 11 or 12 come back, the id of the 10th row (index 9) is passed to
			// deleteTracks; with 10 or fewer, nothing is deleted.
			List<CourierTracksEntity> lists = _courierTacksService.find(param,
					"id asc", 0, count + 2);
			if (lists != null && lists.size() > count) {
				_courierTacksService.deleteTracks(mobile, lists.get(count - 1)
						.getId());
			}
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
	}

	// 骑手数据统计，暂无实现
	private void courierStatistics() {
	}

	/**
	 * 获取骑手今天配送的订单商品数量
	 * 
	 * @return 骑手今天配送的订单商品数量
	 */
	@Override
	public Long getCourierProductCount(Long courierId) {
		try {
			long timeNow = System.currentTimeMillis();
			long beginDay = TimeUtils.getBeginOfDay(timeNow);

			// intValue narrows the service's count to int before it widens back to long; on any
			// exception the error is logged and null is returned.
			long productCount = _eshopOrderProductService.getCourierProductCount(
					courierId, beginDay, timeNow).intValue();
			return productCount;
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
		return null;
	}

	/**
	 * 获取骑手当天未完成的订单商品数量
	 * 
	 * @param courierId
	 *            骑手id
	 * @return 选中骑手当天未完成的商品数量
	 */
	@Override
	public Long getUnfinishedCourierOrderProductCount(Long courierId) {
		try {
			long timeNow = System.currentTimeMillis();
			long beginDay = TimeUtils.getBeginOfDay(timeNow);
			List<OrderProductEntity> productList = _eshopOrderProductService
					.getCourierProductList(courierId, beginDay, timeNow);
			// No products today gives 0 and an exception gives null, so callers can tell the two
			// apart.
			if (productList == null || productList.size() < 1) {
				return 0L;
			}
			long ncount = 0L;
			for (OrderProductEntity productEntity : productList) {
				// Looks up the courier order once per product; only products whose order status
				// equals the sure index add their count. Example: counts 2 and 3 on sure orders
				// plus 4 on another status give 5.
				CourierOrderEntity courierOrderEntity = (CourierOrderEntity) _courierOrderService
						.get(productEntity.getCourierOrderId());
				if (courierOrderEntity != null
						&& courierOrderEntity.getNstatus().intValue() == Order4LogisticsProgressEnum.sure
								.getIndex()) {
					ncount += productEntity.getCount().intValue();
				}
			}
			return ncount;
		} catch (Exception exp) {
			return null;
		}
	}

	@Override
	public CourierOrderEntity getLastCourierOrder(Long orgId, Integer orgType,
			Long courierId) {
		return _courierOrderService.getLastCourierOrder(orgId, orgType,
				courierId);
	}

	private void LoadCouriers() {
		try {
			CourierUserEntity find = new CourierUserEntity();
			// Only couriers with isWork set to 0 are loaded.
			find.setIsWork(0);

			List<CourierUserEntity> couriersList = _courierService
					.findCourier(find);

			// 每次重新构建门店骑手列表，避免重复加载
			Map<Long, List<CourierUserEntity>> shopCouriersMap = Maps
					.newConcurrentMap();
			// Only couriers whose org type is shop are grouped by org id; every loaded courier
			// goes into the courier map.
			for (CourierUserEntity courier : couriersList) {
				_couriersMap.put(courier.getId(), courier);

				if (courier.getOrgType().intValue() == OrgTypeEnum.shop.getIndex()) {
					List<CourierUserEntity> courierEntityList = shopCouriersMap
							.get(courier.getOrgId());
					if (courierEntityList == null) {
						courierEntityList = Lists.newArrayList();
						shopCouriersMap.put(courier.getOrgId(),
								courierEntityList);
					}
					courierEntityList.add(courier);
				}
			}
			// A single reference assignment swaps in the new map, so readers see the old map or
			// the new one, never a half-built one; if the query throws, the old map stays.
			_shopCouriersMap = shopCouriersMap;
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
	}

	private void CleanCouriersData() {
		try {
			List<String> courierMobileList = Lists.newArrayList();
			for (Map.Entry<Long, CourierUserEntity> entryData : _couriersMap
					.entrySet()) {
				courierMobileList.add(entryData.getValue().getMobile());
			}
			// 专门针对一个联调账号
			courierMobileList.add("13900000000");
			// Type 0 makes the task call delCouriersTrack with a limit of 10 for each mobile
			// collected above.
			CourierGeoAsynImpl imp = new CourierGeoAsynImpl(this, 0,
					courierMobileList);
			GlobalServiceImpl.getIoOperationService().execute(imp);
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
	}

	private static class LoadDataThread implements Runnable {
		CourierLogicImpl _logic;

		public LoadDataThread(CourierLogicImpl logic) {
			_logic = logic;
		}

		@Override
		public void run() {
			_logic.LoadCouriers();
		}
	}

	private static class CourierStatisticsThread implements Runnable {
		CourierLogicImpl _logic;

		public CourierStatisticsThread(CourierLogicImpl logic) {
			_logic = logic;
		}

		@Override
		public void run() {
			_logic.courierStatistics();
		}
	}

	private static class CleanCouriersDataThread implements Runnable {
		CourierLogicImpl _logic;

		public CleanCouriersDataThread(CourierLogicImpl logic) {
			_logic = logic;
		}

		@Override
		public void run() {
			_logic.CleanCouriersData();
		}
	}
}
