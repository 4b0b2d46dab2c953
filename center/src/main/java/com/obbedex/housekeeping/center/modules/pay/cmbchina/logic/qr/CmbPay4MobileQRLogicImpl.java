/*
 * Declares only a public string constant NAME with the value qr.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.qr;

/**
 * 二维码支付
 */
public class CmbPay4MobileQRLogicImpl {
    public static final String NAME = "qr";
}
