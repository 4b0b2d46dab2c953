/*
 * Request body carrying a list of order ids; the setter and getter pass the same list reference
 * with no copy or check.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view.autoDispatch;

import java.util.List;

public class PreAutoDispatchReqVO {
	private List<Long> orderIdList;

	public PreAutoDispatchReqVO() {
	}

	public List<Long> getOrderIdList() {
		return orderIdList;
	}

	public void setOrderIdList(List<Long> orderIdList) {
		this.orderIdList = orderIdList;
	}
}
