/*
 * Holds a list of order codes; the setter stores the given list and the getter returns that same
 * list, so a null list stays null.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

import java.util.List;

public class OneKeydispatchOrderVO1 {
	private List<String> orderCodeList;

	public OneKeydispatchOrderVO1() {
	}

	public List<String> getOrderCodeList() {
		return orderCodeList;
	}

	public void setOrderCodeList(List<String> orderCodeList) {
		this.orderCodeList = orderCodeList;
	}
}
