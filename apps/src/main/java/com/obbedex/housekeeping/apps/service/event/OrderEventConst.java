/*
 * Integer event keys that the @MyListener values in OrderEventImpl use.
 */
package com.obbedex.housekeeping.apps.service.event;

public class OrderEventConst {

	// 完成订单
	public final static int finished = 4098;
	// 评价订单
	public final static int comment = 4099;

}
