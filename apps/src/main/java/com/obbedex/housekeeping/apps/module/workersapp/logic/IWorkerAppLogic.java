/*
 * Declares the worker app logic used by the controllers. getFetchOrderList fills a supplied list
 * of order links for a withdrawal log and returns a count. requestFetchCash reports its outcome
 * through the given response and a boolean result.
 */
package com.obbedex.housekeeping.apps.module.workersapp.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

import java.util.List;

public interface IWorkerAppLogic {

	/**
	 * 获取订单列表
	 */
	public long getFetchOrderList(List<HouseWorkerOrderLinkEntity> orderList, HouseWorkerUserEntity workerEntity, Long fetchCashLogId);

	boolean requestFetchCash(HouseWorkerUserEntity workerEntity, String dataJson, Integer fetchWay, MsgResponse response);
}
