/*
 * Contract for dispatching a shop order of a given shop, either in the calling thread or in the
 * background, plus an init step that the startup action in DispatchModule runs before the courier
 * logic starts.
 */
package com.obbedex.business.center.modules.dispatch;

import com.obbedex.business.center.common.response.CenterResponse;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;

public interface IOrderDispatchService {
	public void init();

	/**
	 * 派单功能（同步）
	 * @param order 要派单的订单实体
	 * @param shop 所属门店
	 * @return CenterResponse
	 */
	public CenterResponse dispatch(ShopOrderEntity order, ShopInfoEntity shop);

	/**
	 * 派单功能（异步）
	 */
	public CenterResponse dispatchAsyn(ShopOrderEntity order, ShopInfoEntity shop);
}
