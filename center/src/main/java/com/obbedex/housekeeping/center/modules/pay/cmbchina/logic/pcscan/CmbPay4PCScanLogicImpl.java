/*
 * Declares only a public string constant NAME with the value pcScan.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.pcscan;

public class CmbPay4PCScanLogicImpl {
    public static final String NAME = "pcScan";
}
