package com.obbedex.housekeeping.apps.module.workersapp.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

import java.util.List;

public interface IWorkerAppLogic {

	/**
	 * @Title:  获取可以提现的订单
	 * @Description: 
	 * @param: @param canFetchOrderList
	 * @param: @param workerEntity
	 * @param: @param fetchMaxMoney
	 * @param: @return      
	 * @return: long      
	 */
	public long getCanFetchOrderList(List<HouseWorkerOrderLinkEntity> canFetchOrderList, HouseWorkerUserEntity workerEntity
			, Long fetchMaxMoney);

	/***
	 * @Title: requestFetchCash
	 * @Description: 申请提现
	 * @param cardNo
	 * @param fetchMoney
	 * @param msg
	 * @return      
	 */
	public boolean requestFetchCash(HouseWorkerUserEntity workerEntity, String cardNo, Integer fetchMoney, MsgResponse msg);

}
