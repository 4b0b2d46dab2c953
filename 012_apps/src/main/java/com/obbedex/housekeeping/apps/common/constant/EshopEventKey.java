/*
 * Integer event keys, one of which the test endpoint passes to the event service.
 */
package com.obbedex.housekeeping.apps.common.constant;

public class EshopEventKey {
	
	public static final int TEST = 0x001 ;
	public static final int buyGoods = 0x1001 ;
	public static final int sendTipMsg = 0x2001 ;
}
