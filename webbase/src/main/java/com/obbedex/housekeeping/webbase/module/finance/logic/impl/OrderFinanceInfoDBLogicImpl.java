/*
 * Looks up the single finance record kept for an order, identified by order id plus order type. It
 * returns null when an input is missing or the id is below 1, or when nothing matches.
 */
package com.obbedex.housekeeping.webbase.module.finance.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.finance.logic.IOrderFinanceInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.mapper.IOrderFinanceInfoMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderFinanceInfoDBLogicImpl extends MapperDao<OrderFinanceInfoEntity>
		implements IOrderFinanceInfoDBLogic {
	protected static final Logger logger = LoggerFactory.getLogger(OrderFinanceInfoDBLogicImpl.class);
	@Inject
	public OrderFinanceInfoDBLogicImpl(IOrderFinanceInfoMapper mapper) {
		super(mapper, OrderFinanceInfoEntity.class);

	}

	@Override
	public OrderFinanceInfoEntity getOrder(Long orderId, Integer orderType) {
		if (orderId == null || orderId < 1) {
			return null;
		}
		if (orderType == null) {
			return null;
		}

		OrderFinanceInfoEntity param = new OrderFinanceInfoEntity();
		param.setOrderId(orderId);
		param.setOrderType(orderType);
		List<OrderFinanceInfoEntity> lists = super.find(param, null, 0, 3);
		if (lists == null || lists.size() < 1) {
			return null;
		}
		// More than one matching row throws IllegalArgumentException, which is not caught here and
		// reaches the caller.
		Preconditions.checkArgument(lists.size() < 2);

		return lists.get(0);
	}
}
