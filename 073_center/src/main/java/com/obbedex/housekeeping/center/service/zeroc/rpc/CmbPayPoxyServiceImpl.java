/*
 * Ice servant for the H5 payment call. It maps the incoming Ice struct onto the module's
 * CmbPayPackage and asks ICmbPayService to build the body under the key h5. Any failure becomes a
 * logged error and an empty-string result.
 */
package com.obbedex.housekeeping.center.service.zeroc.rpc;

import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPk;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPayPoxy;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.ICmbPayService;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.cmb.CmbPayPackage;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.zeroc.Ice.Current;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmbPayPoxyServiceImpl  implements cmbPayPoxy {
    protected static final Logger logger = LoggerFactory.getLogger(CmbPayPoxyServiceImpl.class);

    @Inject
    IGlobalService _globalService;

    @Inject
    ICmbPayService _cmbPayService;


    /**
     * Null in gives null out. dateTime and date are copied along with the other fields.
     */
    CmbPayPackage toCmbPk(cmbPayPk pk){
        if(pk == null){
            return null;
        }
        CmbPayPackage cmbpk = new CmbPayPackage();
        cmbpk.setBranchNo(pk.branchNo);
        cmbpk.setMerchantNo(pk.merchantNo);
        cmbpk.setDateTime(pk.dateTime);
        cmbpk.setDate(pk.date);
        cmbpk.setOrderNo(pk.orderNo);
        cmbpk.setAmount(pk.amount);
        cmbpk.setPayNoticeUrl(pk.payNoticeUrl);
        cmbpk.setReturnUrl(pk.returnUrl);
        cmbpk.setClientIP(pk.clientIP);
        cmbpk.setAgrNo(pk.agrNo);
        cmbpk.setMerchantSerialNo(pk.merchantSerialNo);
        cmbpk.setSignNoticeUrl(pk.signNoticeUrl);
        return cmbpk;
    }

    public String paybyH5(cmbPayPk pk, Current current){
        try{
            CmbPayPackage cmpPk = toCmbPk(pk);
            // h5 has to be a key the service registered during init, otherwise pay throws. A null
            // pk also fails inside the logic, so both cases end in the empty string below.
            return _cmbPayService.pay("h5",cmpPk);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        // Exceptions are caught here, so a caller can tell failure from success only by this empty
        // string.
        return "";
    }

}
