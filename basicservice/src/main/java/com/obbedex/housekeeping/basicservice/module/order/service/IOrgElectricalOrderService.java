/*
 * Declares the data service for org electrical orders. Lookups take a corp with an order code or
 * an out trade number, and a paged list is filtered by order state. Wheres-based search comes with
 * a matching count, and a payment update targets the service order given by corp and code.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;

import java.util.List;

public interface IOrgElectricalOrderService extends IEntityDataService<OrgElectricalOrderEntity>{

	OrgElectricalOrderEntity getOrderByCode(Long corpId, String orderCode);

	OrgElectricalOrderEntity getOrderByOutTrade(Long corpId, String outTradeNo);

	List<OrgElectricalOrderEntity> getUserOrderList(Long corpId, Integer pageNo, Integer pageSize, Integer orderState);

	/**
	 * 添加一些复杂条件的where 语句来搜索
	 * @param sql
	 * @param pageFrom
	 * @param pageSize
	 * @return
	 */
	List<OrgElectricalOrderEntity> findOrdersBySql(Wheres sql, Integer pageFrom, Integer pageSize);

	long getCountBySql(Wheres sql);

	void updatePayment4ServiceOrder(Long corpId, String code);

}
