package com.obbedex.housekeeping.apps.module.wechateshop.sales.logic;

/**
 * Holds the event code under which SalesmanAppLogic's withdrawal listener is registered.
 */
public class SalesEventConst {

	/**
	 * 提现事件
	 */
	public static final int onFetchCash = 12290;	
}
