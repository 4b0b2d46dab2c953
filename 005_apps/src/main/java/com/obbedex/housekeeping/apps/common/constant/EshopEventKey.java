package com.obbedex.housekeeping.apps.common.constant;

/**
 * 类描述: 商城事件标识
 */
public class EshopEventKey {
	/**
	 * 购买商品
	 */
	public static final int buyGoods = 1;
	/**
	 * 提示信息
	 */
	public static final int sendTipMsg = 2;
	
	
}
