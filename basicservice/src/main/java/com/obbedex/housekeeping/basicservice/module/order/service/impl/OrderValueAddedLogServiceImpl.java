/*
 * Passes saves and updates for value-added order logs through to the DAO, and answers lookups by
 * filling a parameter entity with the fields to match, either by payment trade number and type or
 * by order and value-added type.
 */
package com.obbedex.housekeeping.basicservice.module.order.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.dao.IOrderValueAddedLogDao;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderValueAddedLogService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderValueAddedLogServiceImpl implements IOrderValueAddedLogService {
    
    @Inject
    IOrderValueAddedLogDao _dao;
    
	@Override
	public OrderValueAddedLogEntity save(OrderValueAddedLogEntity orderValueAddedLog) {
		return _dao.save(orderValueAddedLog);
	}

	@Override
	public OrderValueAddedLogEntity getByTradeNo(String tradeNo, Integer payOrderType) {
		// A blank trade number or a null type returns null without a query.
		if(StringUtils.isEmpty(tradeNo) || payOrderType == null) {
			return null;
		}
		
		OrderValueAddedLogEntity param = new OrderValueAddedLogEntity();
		param.setPayTradeNo(tradeNo);
		param.setPayOrderType(payOrderType);
		
		// The 0, 2 window lets a duplicate show up as a second row, and the check below then
		// throws IllegalArgumentException instead of picking one.
		List<OrderValueAddedLogEntity> lists = _dao.find(param, 0, 2);
		
		if(lists == null || lists.isEmpty()) {
			return null;
		}
		
		Preconditions.checkArgument(lists.size()<2);
		
		return lists.get(0);
		
	}

	@Override
	public boolean update(OrderValueAddedLogEntity log) {
		if(log == null) {
			return false;
		}
		return _dao.update(log);
	}

	@Override
	public List<OrderValueAddedLogEntity> getLogList(Long orderId, Integer orderType, Integer valueAddedType) {
		// Any null argument returns an empty list without a query.
		if(orderId == null || orderType == null || valueAddedType == null) {
			return Lists.newArrayList();
		}
		OrderValueAddedLogEntity param = new OrderValueAddedLogEntity();
		param.setOrderId(orderId);
		param.setOrderType(orderType);
		param.setValueAddedType(valueAddedType);
		
		return _dao.find(param, null, null);
	}

}
