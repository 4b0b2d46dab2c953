/*
 * Holds only the channel name constant and no payment logic.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.app;

public class CmbPay4AppLogicImpl {

	public static final String NAME = "app";

}
