/*
 * Declares the data access for the links between a cash fetch record and the orders it covers, on
 * top of the generic entity logic.
 */
package com.obbedex.housekeeping.webbase.module.user.fetchcash.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IFetchOrderLinkDBLogic extends IEntityLogic<FetchOrderLinkEntity> {

	/**
	 * Removes every link that belongs to the given fetch record.
	 */
	long resetFetchCashe(Long fetchCashLogId);
	
	/**
	 * The overloads look up a single link by order, with or without a fetch id, or take an order
	 * entity and derive its type.
	 */
	FetchOrderLinkEntity getFetchLink(Long fetchId,Long orderId, Integer orderType);
	
	FetchOrderLinkEntity getFetchLink(Long fetchId,HouseWorkerOrderLinkEntity order);

	FetchOrderLinkEntity getFetchLink(Long orderId, Integer orderType);

	FetchOrderLinkEntity getFetchLink(HouseWorkerOrderLinkEntity order);
}
