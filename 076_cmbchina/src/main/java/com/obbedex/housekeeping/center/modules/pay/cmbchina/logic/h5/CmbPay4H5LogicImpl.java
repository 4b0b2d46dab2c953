/*
 * Builds signed JSON requests for the payment gateway's H5 operations: payment, fetching a public
 * key, card binding, single-order query, refund and refund query by date. Each method copies
 * fields from a request package into a string map, signs a string built from an ordered list of
 * field names plus that map, and wraps map and signature in a reqClassPK envelope serialised with
 * fastjson. Every method except pay posts the envelope to a debug or a live endpoint chosen by the
 * flag that init sets. Most then return the response's rspData field, bindCard returns the raw
 * response, and pay only returns the signed package. Failures in the posting methods are logged
 * and turn into a null return.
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

public class CmbPay4H5LogicImpl implements ICmbPayLogic {
	protected static final Logger logger = LoggerFactory.getLogger(CmbPay4H5LogicImpl.class);

	public static final String NAME = "h5";

	/**
	 * Envelope posted to the gateway; fastjson serialises it through these getters, so renaming a
	 * getter renames the JSON key. reqData carries the signed business fields, sign holds their
	 * signature, and no method here sets extendInfo or extendInfoEncrypType.
	 */
	private static class reqClassPK {
		private String version;
		private String charset;
		private String sign;
		private String signType;
		private String extendInfo;
		private String extendInfoEncrypType;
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
	 * Default for _isDebug, so an instance used before init() targets the debug endpoints.
	 */
	private static final boolean _DEBUG = true;

	private static final String req_url_debug = "http://121.15.180.66:801/netpayment/BaseHttp.dll?MB_EUserPay";
	private static final String req_url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay";

	private String _reqUrl;
	private boolean _isDebug = _DEBUG;

	/**
	 * Should run before any request method: the posting methods read _isDebug on each call to
	 * choose between their debug and live URLs.
	 */
	@Override
	public void init(boolean isdebug) {
		this._reqUrl = isdebug ? this.req_url_debug : this.req_url;
		this._isDebug = isdebug;
	}

	@Override
	public String pay(cmbPackage pkg) throws Exception {
		CmbPay4ReqPackage payPackage = (CmbPay4ReqPackage) pkg;

		Map<String, String> reqData = Maps.newHashMap();

		// The map is attached before it is filled; because pk holds the same reference, the puts
		// below still appear in the serialised body. The empty sign is replaced once the signature
		// is computed.
		reqClassPK pk = new reqClassPK();
		pk.setCharset("UTF-8");
		pk.setReqData(reqData);
		pk.setVersion("1.0");
		pk.setSignType("SHA-256");
		pk.setSign("");

		// Field names handed to genString2Sign together with reqData; keep this list and the puts
		// below in step, since a key added to one but not the other changes what is passed for
		// signing.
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

		reqData.put("dateTime", payPackage.getDateTime());
		reqData.put("date", payPackage.getDate());
		reqData.put("branchNo", payPackage.getBranchNo());
		reqData.put("merchantNo", payPackage.getMerchantNo());
		reqData.put("orderNo", payPackage.getOrderNo());
		// String concatenation converts the amount, so a null object from the getter would become
		// the text "null" rather than an empty value.
		reqData.put("amount", payPackage.getAmount() + "");
		reqData.put("payNoticeUrl", payPackage.getPayNoticeUrl());
		reqData.put("payNoticePara", payPackage.getPayNoticePara());
		reqData.put("returnUrl", payPackage.getReturnUrl());
		reqData.put("clientIP", payPackage.getClientIP());
		reqData.put("agrNo", payPackage.getAgrNo());
		reqData.put("signNoticeUrl", payPackage.getSignNoticeUrl());
		reqData.put("signNoticePara", payPackage.getSignNoticePara());
		reqData.put("cardType", payPackage.getCardType());
		reqData.put("merchantSerialNo", payPackage.getMerchantSerialNo());
		reqData.put("userID", payPackage.getUserID());
		reqData.put("mobile", payPackage.getMobile());
		reqData.put("expireTimeSpan", payPackage.getExpireTimeSpan() + "");

		String sMerchantKey = "YOUR_MERCHANT_KEY";

		String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
		String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

		pk.setSign(sign);

		// Built only for the log lines below; the returned value is the package itself, not this
		// envelope.
		String body = JSONObject.toJSONString(pk);
		logger.info("paras:{}", toSign);
		logger.info("sign:{}", sign);
		logger.info("pay body:{}", body);

		// Writes the signature back into the caller's package, mutating it before it is serialised
		// as the return value.
		payPackage.setSign(sign);
		payPackage.setSignType("SHA-256");
		String respData = JSONObject.toJSONString(payPackage);
		return respData;
	}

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

			// A new formatter per call; the pattern yields a 14-digit local timestamp, year
			// through seconds, taken at request time rather than from the caller.
			SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("txCode", "FBPK");
			reqData.put("branchNo", branchNo);
			reqData.put("merchantNo", merchantNo);

			String sMerchantKey = "YOUR_MERCHANT_KEY";

			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

			pk.setSign(sign);

			String body = JSONObject.toJSONString(pk);

			// Endpoint depends on the _isDebug flag set by init, not on _reqUrl.
			String req = _isDebug ? "http://121.15.180.72/CmbBank_B2B/UI/NetPay/DoBusiness.ashx" : "https://b2b.cmbchina.com/CmbBank_B2B/UI/NetPay/DoBusiness.ashx";

			String retrurnString = HttpClientUtils.doPostURL(req, body, null, null);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("pay body:{}", body);

			// If the response lacks rspData, getString yields null and that null is returned; a
			// body that fails to parse throws and is caught below.
			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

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

			// Ten signed fields; dateTime is generated here, while the other nine come from the
			// package.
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

			reqData.put("dateTime", dateTime);
			reqData.put("merchantSerialNo", payPackage.getMerchantSerialNo());
			reqData.put("agrNo", payPackage.getAgrNo());
			reqData.put("branchNo", payPackage.getBranchNo());
			reqData.put("merchantNo", payPackage.getMerchantNo());
			reqData.put("mobile", payPackage.getMobile());
			reqData.put("userID", payPackage.getUserID());
			reqData.put("noticeUrl", payPackage.getNoticeUrl());
			reqData.put("noticePara", payPackage.getNoticePara());
			reqData.put("returnUrl", payPackage.getReturnUrl());

			String sMerchantKey = "YOUR_MERCHANT_KEY";

			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

			pk.setSign(sign);

			String body = JSONObject.toJSONString(pk);

			String req = _isDebug ? "http://121.15.180.66:801/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx" : "https://mobile.cmbchina.com/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx";

			String retrurnString = HttpClientUtils.doPostURL(req, body, null, null);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("bindCard body:{}", body);

			return retrurnString;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String querySingleOrder(cmbPackage pkg) {
		try {
			QuerySingleOrder4ReqPackage payPackage = (QuerySingleOrder4ReqPackage) pkg;

			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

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
			// dateTime2 is computed but not put into reqData, so it takes no part in the signature
			// or the body; the order date comes from the package instead.
			SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
			String dateTime2 = yyyyMMddFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("date", payPackage.getDate());
			reqData.put("branchNo", payPackage.getBranchNo());
			reqData.put("merchantNo", payPackage.getMerchantNo());
			reqData.put("type", payPackage.getType());
			reqData.put("bankSerialNo", payPackage.getBankSerialNo());
			reqData.put("orderNo", payPackage.getOrderNo());

			String sMerchantKey = "YOUR_MERCHANT_KEY";

			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

			pk.setSign(sign);

			String body = JSONObject.toJSONString(pk);

			String req = _isDebug ? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QuerySingleOrder" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QuerySingleOrder";

			String retrurnString = HttpClientUtils.doPostURL(req, body, null, null);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("querySingleOrder body:{}", body);

			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String doRefund(cmbPackage pkg) {
		try {
			CmbDoRefund4ReqPackage payPackage = (CmbDoRefund4ReqPackage) pkg;

			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

			// Eleven signed fields, from dateTime to pwd, including the password and its
			// encryption type.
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
			SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
			String dateTime2 = yyyyMMddFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("date", payPackage.getDate());
			reqData.put("branchNo", payPackage.getBranchNo());
			reqData.put("merchantNo", payPackage.getMerchantNo());
			reqData.put("orderNo", payPackage.getOrderNo());
			reqData.put("refundSerialNo", payPackage.getRefundSerialNo());
			reqData.put("amount", payPackage.getAmount() + "");
			reqData.put("desc", payPackage.getDesc());
			reqData.put("operatorNo", payPackage.getOperatorNo());
			reqData.put("encrypType", payPackage.getEncrypType());
			reqData.put("pwd", payPackage.getPwd());

			String sMerchantKey = "YOUR_MERCHANT_KEY";

			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

			pk.setSign(sign);

			String body = JSONObject.toJSONString(pk);

			String req = _isDebug ? "http://121.15.180.66:801/NetPayment_dl/BaseHttp.dll?DoRefund" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?DoRefund";

			String retrurnString = HttpClientUtils.doPostURL(req, body, null, null);

			// Copies the map so the password can be masked for logging without touching reqData,
			// which was already signed and serialised. The masked string and masked JSON are
			// logged in place of the real toSign and body.
			Map<String, String> logData = Maps.newHashMap(reqData);
			logData.put("pwd", "******");
			logger.info("paras:{}", CmbPayServiceImpl.genString2Sign(paramsList, logData));
			logger.info("sign:{}", sign);
			logger.info("querySingleOrder body:{}", JSONObject.toJSONString(logData));

			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String queryRefundByDate(cmbPackage pkg) {
		try {
			QueryRefund4ReqPackage payPackage = (QueryRefund4ReqPackage) pkg;

			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

			List<String> paramsList = Lists.newArrayList();
			paramsList.add("dateTime");
			paramsList.add("branchNo");
			paramsList.add("merchantNo");
			paramsList.add("beginDate");
			paramsList.add("endDate");
			paramsList.add("nextKeyValue");

			SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("branchNo", payPackage.getBranchNo());
			reqData.put("merchantNo", payPackage.getMerchantNo());
			reqData.put("beginDate", payPackage.getBeginDate());
			reqData.put("endDate", payPackage.getEndDate());
			reqData.put("nextKeyValue", payPackage.getNextKeyValue());

			String sMerchantKey = "YOUR_MERCHANT_KEY";

			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);

			pk.setSign(sign);

			String body = JSONObject.toJSONString(pk);

			String req = _isDebug ? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QueryRefundByDate" : "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QueryRefundByDate";

			String retrurnString = HttpClientUtils.doPostURL(req, body, null, null);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("querySingleOrder body:{}", body);

			// Returns the rspData field only; if that field is absent the caller gets null, the
			// same value it gets when an exception is caught.
			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

}
