/*
 * Builds signed JSON requests for a payment gateway and, for every operation but pay, posts them
 * as form data and returns the reply. Each operation fills a string map of request fields and a
 * list of their names, hands both to CmbPayServiceImpl.genString2Sign, signs the result with
 * sMerchantKey through CmbPayServiceImpl.sign, and wraps the map and signature in a reqClassPK
 * envelope that fastjson serializes. init sets the debug flag and a URL, the only state kept
 * between calls, and the request methods read that flag to choose debug or production endpoints.
 * Failures in the posting methods are logged and returned as null, while pay lets its exceptions
 * reach the caller.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.h5;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbedex.data.cmbpay.cmbPackage;
import com.obbedex.data.cmbpay.req.CmbBindCard4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbDoRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbPay4ReqPackage;
import com.obbedex.data.cmbpay.req.QueryRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QuerySingleOrder4ReqPackage;
import com.obbedex.housekeeping.basicservice.common.utils.HttpClientUtils;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.impl.CmbPayServiceImpl;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.ICmbPayLogic;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 招行H5订单请求实现类
 */
public class CmbPay4H5LogicImpl implements ICmbPayLogic {
    protected static final Logger logger = LoggerFactory.getLogger(CmbPay4H5LogicImpl.class);
    public static final String NAME = "h5";

    private static final boolean _DEBUG = true;
    private static final String req_url_debug = "http://121.15.180.66:801/netpayment/BaseHttp.dll?MB_EUserPay";
    private static final String req_url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay";
    /**
     * Set by init to the debug or production pay URL; the posting methods below pick their own
     * endpoints from _isDebug rather than from this field.
     */
    private String _reqUrl;
    /**
     * Starts from _DEBUG, which is true, so an instance used before init posts to the debug
     * endpoints.
     */
    private boolean _isDebug = _DEBUG;

    public CmbPay4H5LogicImpl() {

    }

    /**
     * Copies the flag into _isDebug, which every posting method reads to choose its endpoint, and
     * sets _reqUrl to the matching pay URL; calling it with false is the only way to reach
     * production endpoints.
     */
    @Override
    public void init(boolean isdebug) {
        _reqUrl = req_url;
        _isDebug = isdebug;
        if (isdebug) {
            _reqUrl = req_url_debug;
        }
    }

    /**
     * Outer JSON envelope: version, charset, sign type and signature sit beside reqData, the map
     * of business fields. fastjson writes it through the getters, so renaming a getter renames the
     * JSON key the gateway receives.
     */
    private static class reqClassPK {
        private String version;
        private String charset;
        private String sign;
        private String signType;
        private String extendInfo;
        private String extendInfoEncrypType;
        /**
         * Held by reference, so fields put into the map after setReqData still appear in the
         * serialized body; every method below sets the map first and fills it afterwards.
         */
        private Map<String, String> reqData;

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

    /**
     * Signs the payment fields but posts nothing: it returns the input package, with sign and
     * signType filled in, as JSON. The cast throws ClassCastException for any other package type,
     * and with no catch here that or any signing error reaches the caller.
     */
    @Override
    public String pay(cmbPackage pkg) throws Exception {
        CmbPay4ReqPackage payPackage = (CmbPay4ReqPackage) pkg;
        Map<String, String> reqData = Maps.newHashMap();
        reqClassPK pk = new reqClassPK();
        pk.setCharset("UTF-8");
        pk.setReqData(reqData);
        pk.setVersion("1.0");
        pk.setSignType("SHA-256");
        // Empty until the signature is computed below; the signature never feeds the string being
        // signed, since it is held outside reqData.
        pk.setSign("");
        // Every key put into reqData below, eighteen in all, also appears in this list; keep the
        // two in step when adding or removing a field.
        List<String> paramsList = Lists.newArrayList();
        paramsList.add("dateTime");
        paramsList.add("branchNo");
        paramsList.add("merchantNo");
        paramsList.add("date");
        paramsList.add("orderNo");
        paramsList.add("amount");
        paramsList.add("expireTimeSpan");
        paramsList.add("payNoticeUrl");
        paramsList.add("payNoticePara");
        paramsList.add("returnUrl");
        paramsList.add("clientIP");
        paramsList.add("cardType");
        paramsList.add("agrNo");
        paramsList.add("merchantSerialNo");
        paramsList.add("userID");
        paramsList.add("mobile");
        paramsList.add("signNoticeUrl");
        paramsList.add("signNoticePara");

        //日期
        reqData.put("dateTime", payPackage.getDateTime());
        reqData.put("date", payPackage.getDate());
        reqData.put("branchNo", payPackage.getBranchNo());
        reqData.put("merchantNo", payPackage.getMerchantNo());
        reqData.put("orderNo", payPackage.getOrderNo());
        // String concatenation turns the amount into text; if the getter returns a null object
        // rather than a primitive, the field becomes the four letters "null", and that text is
        // signed.
        reqData.put("amount", payPackage.getAmount() + "");
        reqData.put("payNoticeUrl", payPackage.getPayNoticeUrl());
        reqData.put("payNoticePara", payPackage.getPayNoticePara());
        reqData.put("returnUrl", payPackage.getReturnUrl());//此处需要商户赋值
        reqData.put("clientIP", payPackage.getClientIP());//IP地址
        reqData.put("agrNo", payPackage.getAgrNo());
        reqData.put("signNoticeUrl", payPackage.getSignNoticeUrl());
        reqData.put("signNoticePara", payPackage.getSignNoticePara());
        reqData.put("cardType", payPackage.getCardType());
        reqData.put("merchantSerialNo", payPackage.getMerchantSerialNo());
        reqData.put("userID", payPackage.getUserID());
        reqData.put("mobile", payPackage.getMobile());
        // Converted the same way as amount, so a null object here is also signed as the text
        // "null".
        reqData.put("expireTimeSpan", payPackage.getExpireTimeSpan() + "");

        String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";

        // genString2Sign receives only this list and reqData, so version, charset and signType in
        // the envelope are not covered by the signature.
        String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

        String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
        pk.setSign(sign);
        // This envelope is serialized for the log only; pay returns a different object below.
        String body = JSONObject.toJSONString(pk);

        logger.info("paras:{}", toSign);
        logger.info("sign:{}", sign);
        logger.info("pay body:{}", body);

        // Writing the signature into the argument mutates the caller's package, so sign and
        // signType stay set on it after the call.
        payPackage.setSign(sign);
        payPackage.setSignType("SHA-256");

        String respData = JSONObject.toJSONString(payPackage);

        return respData;
    }

    /**
     * Sends a request with txCode FBPK for the given branch and merchant, and returns the rspData
     * field of the JSON reply, or null if any step throws.
     */
    @Override
    public String getfbPubKey(String branchNo, String merchantNo) {

        try {

            Map<String, String> reqData = Maps.newHashMap();
            reqClassPK pk = new reqClassPK();
            pk.setCharset("UTF-8");
            pk.setReqData(reqData);
            pk.setVersion("1.0");
            pk.setSignType("SHA-256");
            pk.setSign("");
            List<String> paramsList = Lists.newArrayList();
            paramsList.add("dateTime");
            paramsList.add("txCode");
            paramsList.add("branchNo");
            paramsList.add("merchantNo");

            // Building the formatter inside the call keeps it from being shared between threads,
            // since SimpleDateFormat is not thread-safe.
            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // DateFormat.format accepts a Number as epoch milliseconds, giving a 14-digit
            // year-to-second stamp in the JVM's default time zone.
            String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

            //日期
            reqData.put("dateTime", dateTime);
            //参数 FBPK
            reqData.put("txCode", "FBPK");
            reqData.put("branchNo", branchNo);
            reqData.put("merchantNo", merchantNo);

            String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";

            String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

            String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
            pk.setSign(sign);
            String body = JSONObject.toJSONString(pk);

            // Endpoint follows _isDebug, so its value at call time decides where the signed
            // request goes.
            String req = _isDebug ? "http://121.15.180.72/CmbBank_B2B/UI/NetPay/DoBusiness.ashx" : "https://b2b.cmbchina.com/CmbBank_B2B/UI/NetPay/DoBusiness.ashx";
            String sendBody = body;
            Map<String, String> formDataMap = Maps.newHashMap();
            // The whole envelope travels as a single form field named jsonRequestData, not as
            // separate form parameters.
            formDataMap.put("jsonRequestData", body);
            String retrurnString = HttpClientUtils.doPostFormData(req, null, formDataMap);

            logger.info("paras:{}", toSign);
            logger.info("sign:{}", sign);
            logger.info("getfbPubKey sendBody:{}", sendBody);

            // If the reply can't be parsed as a JSON object, or is null, the exception from
            // parsing or from getString is caught below and null is returned; a reply without
            // rspData also yields null.
            JSONObject respObj = JSONObject.parseObject(retrurnString);

            String respData = respObj.getString("rspData");

            return respData;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }

    }

    /**
     * Sends a card-binding request built from the package and the current time, and returns the
     * gateway's raw reply text rather than its rspData field as the other posting methods do.
     */
    @Override
    public String bindCard(cmbPackage pkg) {

        try {

            CmbBindCard4ReqPackage payPackage = (CmbBindCard4ReqPackage) pkg;
            Map<String, String> reqData = Maps.newHashMap();
            reqClassPK pk = new reqClassPK();
            pk.setCharset("UTF-8");
            pk.setReqData(reqData);
            pk.setVersion("1.0");
            pk.setSignType("SHA-256");
            pk.setSign("");
            // The same ten keys are put into reqData below; a field added to one and not the other
            // breaks the match between the two.
            List<String> paramsList = Lists.newArrayList();
            paramsList.add("dateTime");
            paramsList.add("merchantSerialNo");
            paramsList.add("agrNo");
            paramsList.add("branchNo");
            paramsList.add("merchantNo");
            paramsList.add("mobile");
            paramsList.add("userID");
            paramsList.add("noticeUrl");
            paramsList.add("noticePara");
            paramsList.add("returnUrl");

            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

            //日期
            reqData.put("dateTime", dateTime);

            //绑卡请求参数
            reqData.put("merchantSerialNo", payPackage.getMerchantSerialNo());
            reqData.put("agrNo", payPackage.getAgrNo());
            reqData.put("branchNo", payPackage.getBranchNo());
            reqData.put("merchantNo", payPackage.getMerchantNo());
            reqData.put("mobile", payPackage.getMobile());
            reqData.put("userID", payPackage.getUserID());
            reqData.put("noticeUrl", payPackage.getNoticeUrl());
            reqData.put("noticePara", payPackage.getNoticePara());
            reqData.put("returnUrl", payPackage.getReturnUrl());

            String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";
            String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

            String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
            pk.setSign(sign);
            String body = JSONObject.toJSONString(pk);

            //绑卡请求地址
            String req = _isDebug ? "http://121.15.180.66:801/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx" : "https://mobile.cmbchina.com/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx";
            String sendBody = body;
            Map<String, String> formDataMap = Maps.newHashMap();
            formDataMap.put("jsonRequestData", body);
            String retrurnString = HttpClientUtils.doPostFormData(req, null, formDataMap);

            logger.info("paras:{}", toSign);
            logger.info("sign:{}", sign);
            logger.info("bindCard sendBody:{}", sendBody);

            // No JSON parsing here, so any non-null reply is returned as is; only an exception
            // leads to null.
            return retrurnString;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }

    }

    /**
     * Looks up one order using date, orderNo, bankSerialNo and type from the package, and returns
     * rspData of the reply, or null on any failure.
     */
    @Override
    public String querySingleOrder(cmbPackage pkg) {
        try {

            QuerySingleOrder4ReqPackage reqPK = (QuerySingleOrder4ReqPackage)pkg;
            Map<String, String> reqData = Maps.newHashMap();
            reqClassPK pk = new reqClassPK();
            pk.setCharset("UTF-8");
            pk.setReqData(reqData);
            pk.setVersion("1.0");
            pk.setSignType("SHA-256");
            pk.setSign("");
            // Seven keys, matching the seven puts below; dateTime is this request's send time,
            // while date comes from the package.
            List<String> paramsList = Lists.newArrayList();
            paramsList.add("dateTime");
            paramsList.add("date");
            paramsList.add("branchNo");
            paramsList.add("merchantNo");
            paramsList.add("type");
            paramsList.add("bankSerialNo");
            paramsList.add("orderNo");

            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

            //日期
            reqData.put("dateTime", dateTime);
            reqData.put("date", reqPK.getDate());
            reqData.put("branchNo", reqPK.getBranchNo());
            reqData.put("merchantNo", reqPK.getMerchantNo());
            reqData.put("type", reqPK.getType());
            reqData.put("bankSerialNo", reqPK.getBankSerialNo());
            reqData.put("orderNo", reqPK.getOrderNo());

            String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";

            String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

            String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
            pk.setSign(sign);
            String body = JSONObject.toJSONString(pk);

            String req = _isDebug ? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QuerySingleOrder" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QuerySingleOrder";
            String sendBody = body;
            Map<String, String> formDataMap = Maps.newHashMap();
            formDataMap.put("jsonRequestData", body);
            String retrurnString = HttpClientUtils.doPostFormData(req, null, formDataMap);

            logger.info("paras:{}", toSign);
            logger.info("sign:{}", sign);
            logger.info("querySingleOrder sendBody:{}", sendBody);

            // Same reply handling as getfbPubKey: unparseable or null replies become null through
            // the catch.
            JSONObject respObj = JSONObject.parseObject(retrurnString);
            String respData = respObj.getString("rspData");
            return respData;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Requests a refund of amount against orderNo under the caller's refundSerialNo. pwd is signed
     * and sent exactly as given, with encrypType passed alongside, and is masked only in the log
     * output.
     */
    @Override
    public String doRefund(cmbPackage pkg) {
        try {

            CmbDoRefund4ReqPackage payPackage = (CmbDoRefund4ReqPackage)pkg;
            Map<String, String> reqData = Maps.newHashMap();
            reqClassPK pk = new reqClassPK();
            pk.setCharset("UTF-8");
            pk.setReqData(reqData);
            pk.setVersion("1.0");
            pk.setSignType("SHA-256");
            pk.setSign("");
            // Eleven keys, matching the eleven puts below, including pwd, so the password value is
            // part of the signed string.
            List<String> paramsList = Lists.newArrayList();
            paramsList.add("dateTime");
            paramsList.add("date");
            paramsList.add("branchNo");
            paramsList.add("merchantNo");
            paramsList.add("orderNo");
            paramsList.add("refundSerialNo");
            paramsList.add("amount");
            paramsList.add("desc");
            paramsList.add("operatorNo");
            paramsList.add("encrypType");
            paramsList.add("pwd");

            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = ymdhmsFormat.format(System.currentTimeMillis());
            //日期
            SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
            String dateTime2 = yyyyMMddFormat.format(System.currentTimeMillis());

            reqData.put("dateTime", dateTime);
            reqData.put("date", payPackage.getDate());
            reqData.put("branchNo", payPackage.getBranchNo());
            reqData.put("merchantNo", payPackage.getMerchantNo());
            reqData.put("orderNo", payPackage.getOrderNo());
            reqData.put("refundSerialNo", payPackage.getRefundSerialNo());
            //refundSerialNo	退款流水号	商户系统内的退款流水号
            reqData.put("amount", payPackage.getAmount() + "");
            reqData.put("desc", payPackage.getDesc());
            reqData.put("operatorNo", payPackage.getOperatorNo());
            reqData.put("encrypType", payPackage.getEncrypType());
            reqData.put("pwd", payPackage.getPwd());

            String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";

            String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

            String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
            pk.setSign(sign);

            String body = JSONObject.toJSONString(pk);
            String req = _isDebug ? "http://121.15.180.66:801/NetPayment_dl/BaseHttp.dll?DoRefund" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?DoRefund";
            String sendBody = body;
            Map<String, String> formDataMap = Maps.newHashMap();
            formDataMap.put("jsonRequestData", body);
            // The request goes out before any masking, so the posted body always carries the real
            // pwd.
            String retrurnString = HttpClientUtils.doPostFormData(req, null, formDataMap);

            // Masking works on a copy: Maps.newHashMap(reqData) copies the entries, so replacing
            // pwd leaves reqData, already sent, unchanged; a null pwd is left null in the log.
            Map<String, String> logData = Maps.newHashMap(reqData);
            if (logData.get("pwd") != null) {
                logData.put("pwd", "******");
            }
            // The envelope is pointed at the masked map just long enough to serialize the log
            // body, then restored so pk again holds the real fields.
            pk.setReqData(logData);
            String logBody = JSONObject.toJSONString(pk);
            pk.setReqData(reqData);

            // The logged string is rebuilt from the masked map, so when pwd is set it differs from
            // the string actually signed; the logged signature is still the real one.
            logger.info("paras:{}", CmbPayServiceImpl.genString2Sign(paramsList, logData));
            logger.info("sign:{}", sign);
            logger.info("doRefund sendBody:{}", logBody);

            // Reply handling matches querySingleOrder: rspData on success, null when parsing or
            // reading fails.
            JSONObject respObj = JSONObject.parseObject(retrurnString);
            String respData = respObj.getString("rspData");
            return respData;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Lists refunds between beginDate and endDate for the merchant, passing nextKeyValue from the
     * package through unchanged, and returns rspData of the reply or null.
     */
    @Override
    public String queryRefundByDate(cmbPackage pkg) {
        try {
            QueryRefund4ReqPackage payPackage = (QueryRefund4ReqPackage)pkg;
            Map<String, String> reqData = Maps.newHashMap();
            reqClassPK pk = new reqClassPK();
            pk.setCharset("UTF-8");
            pk.setReqData(reqData);
            pk.setVersion("1.0");
            pk.setSignType("SHA-256");
            pk.setSign("");
            // Six keys, matching the six puts below; a null nextKeyValue is still put into the map
            // and handed to the signer.
            List<String> paramsList = Lists.newArrayList();
            paramsList.add("dateTime");
            paramsList.add("branchNo");
            paramsList.add("merchantNo");
            paramsList.add("beginDate");
            paramsList.add("endDate");
            paramsList.add("nextKeyValue");

            SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = ymdhmsFormat.format(System.currentTimeMillis());
            //日期
            reqData.put("dateTime", dateTime);
            reqData.put("branchNo", payPackage.getBranchNo());
            reqData.put("merchantNo", payPackage.getMerchantNo());
            reqData.put("beginDate", payPackage.getBeginDate());
            reqData.put("endDate", payPackage.getEndDate());
            reqData.put("nextKeyValue", payPackage.getNextKeyValue());

            String sMerchantKey = "MERCHANT_KEY_PLACEHOLDER";

            String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);

            String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
            pk.setSign(sign);

            String body = JSONObject.toJSONString(pk);
            // Endpoint chosen from _isDebug, like the other posting methods.
            String req = _isDebug ? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QueryRefundByDate" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QueryRefundByDate";
            String sendBody = body;
            Map<String, String> formDataMap = Maps.newHashMap();
            formDataMap.put("jsonRequestData", body);
            String retrurnString = HttpClientUtils.doPostFormData(req, null, formDataMap);

            logger.info("paras:{}", toSign);
            logger.info("sign:{}", sign);
            logger.info("queryRefundByDate sendBody:{}", sendBody);

            // An unparseable or null reply makes parsing or getString throw, and the catch returns
            // null.
            JSONObject respObj = JSONObject.parseObject(retrurnString);
            String respData = respObj.getString("rspData");
            return respData;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }
}
