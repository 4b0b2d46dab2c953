/*
 * Runs the follow-up work for a service order whose progress changed, as a bound task keyed by the
 * order code. doIo first lets the order service react and sends the comment invitation, then
 * notifies the contract logic. Each step catches and logs its own exceptions, so a failure in the
 * first step does not stop the second.
 */
package com.obbedex.housekeeping.apps.logic.async;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IContractAppLogic;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderStateChangeAsyncImpl extends AbstractBindTaskOper {

	private static final Logger logger = LoggerFactory
			.getLogger(OrderStateChangeAsyncImpl.class);

	private HouseServiceOrderEntity _serviceOrder;

	private IContractAppLogic _iContractLogic;
	/**
	 * The constructor also assigns this field, so it is set even when the object is built with
	 * new.
	 */
	@Inject
	IOrderAppLogic _orderLogic;

	public OrderStateChangeAsyncImpl(HouseServiceOrderEntity order,
			IOrderAppLogic serivce, IContractAppLogic iContractLogic) {
		this._serviceOrder = order;

		this._iContractLogic = iContractLogic;

		this._orderLogic = serivce;
	}

	@Override
	public String getBindTaskID() {
		return this._serviceOrder.getCode();
	}

	@Override
	public int doIo() {
		orderProcess();

		contractProcess();

		logger.info("订单状态改变,订单号:{}", _serviceOrder.getCode());
		// Returns 0 whether or not either step failed, since both steps catch their exceptions.
		return 0;
	}

	private void contractProcess() {
		try {
			this._iContractLogic.orderProgressChanged(this._serviceOrder);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void orderProcess() {
		try {
			// If orderProgressChanged throws, the comment WeChat message below is skipped.
			this._orderLogic.getOrderService().orderProgressChanged(
					this._serviceOrder);

			this._orderLogic.sendCommentWechatMsg(this._serviceOrder);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
