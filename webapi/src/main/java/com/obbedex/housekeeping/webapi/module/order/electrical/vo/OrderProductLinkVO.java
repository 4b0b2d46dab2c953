package com.obbedex.housekeeping.webapi.module.order.electrical.vo;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;

/** The e-shop order view's product line, under the name this package's order view uses. */
public class OrderProductLinkVO extends com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrderProductLinkVO {

	public OrderProductLinkVO() {
	}

	/**
	 * Adds no fields. All copying from the entity happens in the parent constructor.
	 */
	public OrderProductLinkVO(OrderProductLinkEntity entity) {
		super(entity);
	}
}
