/*
 * Builds the signed JSON request body for the H5 payment type. pay copies the package fields into
 * a map and records each name in a list, adding two optional fields only when they are non-empty.
 * It passes both to CmbPayServiceImpl.genString2Sign and sign and stores the hex digest in the
 * envelope. The envelope holds that same map and is serialised with fastjson, logged and returned,
 * and no request is sent here. init chooses the request URL from the debug flag.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.h5;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.PayPackage;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.cmb.CmbPayPackage;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.impl.CmbPayServiceImpl;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.ICmbPayLogic;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmbPay4H5LogicImpl implements ICmbPayLogic {
    protected static final Logger logger = LoggerFactory.getLogger(CmbPay4H5LogicImpl.class);

    public static final String NAME = "h5";
    private static final String req_url_debug = "http://121.15.180.66:801/netpayment/BaseHttp.dll?MB_EUserPay";
    private static final String req_url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay";
    private String _reqUrl;

    @Override
    public void init(boolean isdebug) {
        _reqUrl = req_url;
        if (isdebug) {
            _reqUrl = req_url_debug ;
        }
    }


    /**
     * fastjson serialises this envelope through its getters, so its JSON keys are version,
     * charset, sign, signType, extendInfo, extendInfoEncrypType and reqData. By default fastjson
     * omits null fields, so the two extendInfo fields, which pay never sets, do not appear.
     */
    private static class reqClassPK{
        private String version;
        private String charset;
        private String sign;
        private String signType;

        private String extendInfo;
        private String extendInfoEncrypType;
        private Map<String,String> reqData;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getCharset() {
            return charset;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getSignType() {
            return signType;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public Map<String, String> getReqData() {
            return reqData;
        }

        public void setReqData(Map<String, String> reqData) {
            this.reqData = reqData;
        }

        public String getExtendInfo() {
            return extendInfo;
        }

        public void setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
        }

        public String getExtendInfoEncrypType() {
            return extendInfoEncrypType;
        }

        public void setExtendInfoEncrypType(String extendInfoEncrypType) {
            this.extendInfoEncrypType = extendInfoEncrypType;
        }
    }

    @Override
    public String pay(PayPackage payPackage)throws  Exception{
        // A package of any other class throws ClassCastException here. A null package passes the
        // cast and fails at the first getter.
        CmbPayPackage cmbPayPackage = (CmbPayPackage)payPackage;
        Map<String,String> reqData = Maps.newHashMap();


        reqClassPK pk = new reqClassPK();
        pk.setCharset("UTF-8");
        // The envelope holds a reference to reqData, so the puts below show up in the serialised
        // body without setting the map again.
        pk.setReqData(reqData);
        pk.setVersion("1.0");
        pk.setSignType("SHA-256");
        pk.setSign("");


        List<String> paramsList = Lists.newArrayList();

        // Each name goes into paramsList alongside its value, because only listed names are
        // signed. Mandatory fields are stored even when null, and genString2Sign skips null
        // values, so such fields are left out of the signed string.
        reqData.put("dateTime",cmbPayPackage.getDateTime());
        paramsList.add("dateTime");
        reqData.put("date",cmbPayPackage.getDate());
        paramsList.add("date");
        reqData.put("branchNo",cmbPayPackage.getBranchNo());
        paramsList.add("branchNo");
        reqData.put("merchantNo",cmbPayPackage.getMerchantNo());
        paramsList.add("merchantNo");
        reqData.put("orderNo",cmbPayPackage.getOrderNo());
        paramsList.add("orderNo");
        // Concatenating with an empty string turns the amount into its text form, and that exact
        // text is what gets signed.
        reqData.put("amount",cmbPayPackage.getAmount()+"");
        paramsList.add("amount");
        reqData.put("payNoticeUrl",cmbPayPackage.getPayNoticeUrl());
        paramsList.add("payNoticeUrl");
        reqData.put("returnUrl",cmbPayPackage.getReturnUrl());
        paramsList.add("returnUrl");
        reqData.put("clientIP",cmbPayPackage.getClientIP());
        paramsList.add("clientIP");
        reqData.put("agrNo",cmbPayPackage.getAgrNo());
        paramsList.add("agrNo");


        // Optional fields are added only when non-empty, so an empty value never produces a bare
        // merchantSerialNo= pair in the signed string.
        if(StringUtils.isNotEmpty(cmbPayPackage.getMerchantSerialNo())){
            reqData.put("merchantSerialNo",cmbPayPackage.getMerchantSerialNo());
            paramsList.add("merchantSerialNo");
        }
        if(StringUtils.isNotEmpty(cmbPayPackage.getSignNoticeUrl())){
            reqData.put("signNoticeUrl",cmbPayPackage.getSignNoticeUrl());
            paramsList.add("signNoticeUrl");
        }

        // The key is appended to the sorted string before hashing and is never placed in the body.
        String sMerchantKey = "YOUR_MERCHANT_KEY"; // 加签时使用的key
        String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
        // sign returns null if hashing fails, and fastjson then omits the sign field instead of
        // sending the earlier empty string.
        String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

        pk.setSign(sign);

        String body = JSONObject.toJSONString(pk);

        logger.info("pay body:{}",body);

        return body;
    }
}
