/*
 * Declares storage of order value-added log entries outside the generic entity data service.
 * Entries are saved, updated, found by trade number and pay platform, and listed per order by
 * page.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;

import java.util.List;

public interface IOrderValueAddedLogService{

	OrderValueAddedLogEntity save(OrderValueAddedLogEntity entity);

	boolean update(OrderValueAddedLogEntity entity);

	OrderValueAddedLogEntity getByTradeNo(String orderTradeNo, Integer payPlatform);

	List<OrderValueAddedLogEntity> getLogList(Long orderId, Integer pageNo, Integer pageSize);

}
