/*
 * Background IO task that runs the synchronous dispatch for one order and its shop, so callers can
 * dispatch without waiting. A non-OK response is logged as JSON and an exception is logged with
 * its stack trace; in both cases doIo returns 0, so failures show up only in the log.
 */
package com.obbedex.business.center.modules.dispatch.async;

import com.obbedex.business.center.common.response.CenterResponse;
import com.obbedex.business.center.modules.dispatch.IOrderDispatchService;
import com.obbedex.business.center.modules.order.impl.Order4CenterServiceImpl;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderDispatchAsynImpl extends AbstractBindTaskOper {

	protected static final Logger logger = LoggerFactory
			.getLogger(Order4CenterServiceImpl.class);
	ShopOrderEntity _order;
	ShopInfoEntity _shop;
	IOrderDispatchService _orderDispatchService;

	public OrderDispatchAsynImpl(ShopOrderEntity order, ShopInfoEntity shop,
			IOrderDispatchService dispatchService) {
		_order = order;
		_shop = shop;
		_orderDispatchService = dispatchService;
	}

	@Override
	public String getBindTaskID() {
		// The bind id is the shop id as text, so every task for the same shop carries the same id.
		return _shop.getId() + "";
	}

	@Override
	public int doIo() {
		try {
			CenterResponse response = _orderDispatchService.dispatch(_order,
					_shop);
			if (!response.checkOK()) {
				logger.error(JSONUtil.obj2Json(response));
			}
		} catch (Exception exp) {
			logger.error(exp.getMessage(), exp);
		}
		return 0;
	}
}
