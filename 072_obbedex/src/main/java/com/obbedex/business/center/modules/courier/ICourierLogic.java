package com.obbedex.business.center.modules.courier;

import com.obbedex.walnut.basicservice.module.user.entity.CourierUserEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.CourierOrderEntity;

import java.util.List;

/**
 * Courier cache and track cleanup for dispatch; init must run before the lookups return data,
 * since they read caches it schedules.
 */
public interface ICourierLogic {
	public void init() throws Exception;

	/**
	 * 获取门店骑手列表
	 * @param orgId 门店id
	 * @return 门店骑手列表
	 */
	public List<CourierUserEntity> getShopCouriers(Long orgId);

	/**
	 * 获取骑手今天配送的订单商品数量
	 * @return 骑手今天配送的订单商品数量
	 */
	Long getCourierProductCount(Long courierId);

	/**
	 * 获取骑手当天未完成的订单商品数量
	 * @param courierId 骑手id
	 * @return 选中骑手当天未完成的商品数量
	 */
	Long getUnfinishedCourierOrderProductCount(Long courierId);

	/**
	 * 获取骑手最后一单
	 */
	CourierOrderEntity getLastCourierOrder(Long orgId, Integer orgType, Long courierId);

	/**
	 * 清理轨迹信息
	 * @param mobile 骑手手机号
	 * @param count 轨迹条数阈值
	 */
	void delCouriersTrack(String mobile, int count);
}
