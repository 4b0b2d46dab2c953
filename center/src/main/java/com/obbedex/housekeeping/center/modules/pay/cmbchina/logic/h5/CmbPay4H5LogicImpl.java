/*
 * Builds signed JSON requests for the bank's H5 payment interface and, for every operation except
 * pay, posts them to the bank as form data. Each operation follows the same path: copy fields from
 * the request package into reqData, name the signed fields in paramsList, look up the merchant key
 * by branch and merchant number, sign with CmbPayServiceImpl, then wrap everything in a reqClassPK
 * envelope serialized by fastjson. init must run first, because it creates the key map that every
 * signing step reads. An optional injected configuration can redirect all bank URLs to another
 * base address through cmbUrl.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.h5;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.name.Named;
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
 * Implements ICmbPayLogic for the H5 channel; the only shared state is the key map filled by init
 * and the optional configuration map, and both are only read after init.
 */
public class CmbPay4H5LogicImpl implements ICmbPayLogic {
	protected static final Logger logger = LoggerFactory.getLogger(CmbPay4H5LogicImpl.class);

	public static final String NAME = "h5";
	/**
	 * Because this is false, each _DEBUG branch below takes the else path: branch and merchant
	 * numbers come from the caller, and the https bank addresses are used.
	 */
	private static final boolean _DEBUG = false;// true 测试
	private static final String CMB_branchNo = "0028";
	private static final String CMB_merchantNo = "630149";
	/**
	 * Merchant keys indexed by branchNo concatenated with merchantNo, for example "0028" +
	 * "630149" gives "0028630149"; a pair that init did not register yields a null key, which is
	 * handed to sign unchanged.
	 */
	private Map<String, String> _merchantKeyMap;
	/**
	 * Optional binding, so this stays null when "APP.GLOBAL.CONF" is not bound, and cmbUrl then
	 * leaves addresses as written.
	 */
	@Inject(optional = true)
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;

	// conf cmb.pay.url (e.g. http://127.0.0.1:18700) replaces scheme://host[:port] of the bank addresses; unset: as written
	String cmbUrl(String url) {
		// A missing map, a missing key or an empty value all keep the original URL.
		String base = _conf == null ? null : _conf.get("cmb.pay.url");
		return base == null || base.isEmpty() ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * The isdebug argument is not read; each call replaces the map with a new concurrent map
	 * holding one registered merchant.
	 */
	@Override
	public void init(boolean isdebug) {
		_merchantKeyMap = Maps.newConcurrentMap();
		_merchantKeyMap.put("0028630149", "YOUR_MERCHANT_KEY");
	}

	/**
	 * Request envelope that fastjson serializes through its getters, so the property names become
	 * the JSON keys the bank receives; extendInfo and extendInfoEncrypType are never set in this
	 * class.
	 */
	private static class reqClassPK {
		private String version; // 版本 1.0
		private String charset; // 字符编码 UTF-8
		private String sign; // 签名
		private String signType; // 签名类型
		private String extendInfo;// 特约扩展字段
		private String extendInfoEncrypType;// 加密类型

		/**
		 * The same map instance that is filled and signed, so entries added after setReqData still
		 * appear in the serialized body.
		 */
		private Map<String, String> reqData; // 业务请求参数

		/**
		 * @return the version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * @param version
		 *            the version to set
		 */
		public void setVersion(String version) {
			this.version = version;
		}

		/**
		 * @return the charset
		 */
		public String getCharset() {
			return charset;
		}

		/**
		 * @param charset
		 *            the charset to set
		 */
		public void setCharset(String charset) {
			this.charset = charset;
		}

		/**
		 * @return the sign
		 */
		public String getSign() {
			return sign;
		}

		/**
		 * @param sign
		 *            the sign to set
		 */
		public void setSign(String sign) {
			this.sign = sign;
		}

		/**
		 * @return the signType
		 */
		public String getSignType() {
			return signType;
		}

		/**
		 * @param signType
		 *            the signType to set
		 */
		public void setSignType(String signType) {
			this.signType = signType;
		}

		/**
		 * @return the reqData
		 */
		public Map<String, String> getReqData() {
			return reqData;
		}

		/**
		 * @param reqData
		 *            the reqData to set
		 */
		public void setReqData(Map<String, String> reqData) {
			this.reqData = reqData;
		}

		/**
		 * @return the extendInfo
		 */
		public String getExtendInfo() {
			return extendInfo;
		}

		/**
		 * @param extendInfo
		 *            the extendInfo to set
		 */
		public void setExtendInfo(String extendInfo) {
			this.extendInfo = extendInfo;
		}

		/**
		 * @return the extendInfoEncrypType
		 */
		public String getExtendInfoEncrypType() {
			return extendInfoEncrypType;
		}

		/**
		 * @param extendInfoEncrypType
		 *            the extendInfoEncrypType to set
		 */
		public void setExtendInfoEncrypType(String extendInfoEncrypType) {
			this.extendInfoEncrypType = extendInfoEncrypType;
		}

	}

	@Override
	public String pay(cmbPackage pack) throws Exception {
		// pay has no try block, so a package of the wrong type throws ClassCastException to the
		// caller, as does a missing key map when init has not run.
		CmbPay4ReqPackage reqPK = (CmbPay4ReqPackage) pack;
		Map<String, String> reqData = Maps.newHashMap();

		reqClassPK pk = new reqClassPK();
		pk.setCharset("UTF-8");
		pk.setReqData(reqData);
		pk.setVersion("1.0");
		pk.setSignType("SHA-256");
		// Placeholder only; it is replaced by the computed signature before the envelope is
		// serialized.
		pk.setSign("");

		// 获取待签名字符串
		List<String> paramsList = Lists.newArrayList();
		// paramsList names the fields handed to genString2Sign together with reqData, and its
		// order is the order given for the string to sign; a field put in reqData but not listed
		// here is sent unsigned.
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

		// Unlike the other operations, pay takes dateTime and date from the package rather than
		// stamping the current time.
		reqData.put("dateTime", reqPK.getDateTime());
		reqData.put("date", reqPK.getDate());

		if (_DEBUG) {
			reqData.put("branchNo", CMB_branchNo); // 招商营业号
			reqData.put("merchantNo", CMB_merchantNo); // 商户号

		} else {
			reqData.put("branchNo", reqPK.getBranchNo()); // 招商营业号
			reqData.put("merchantNo", reqPK.getMerchantNo()); // 商户号
		}
		reqData.put("orderNo", reqPK.getOrderNo()); // 订单号
		// Concatenating with an empty string turns the amount into its text form for the string
		// map.
		reqData.put("amount", reqPK.getAmount() + ""); // 支付金额
		reqData.put("payNoticeUrl", reqPK.getPayNoticeUrl());
		reqData.put("payNoticePara", reqPK.getPayNoticePara());
		reqData.put("returnUrl", reqPK.getReturnUrl());
		reqData.put("clientIP", reqPK.getClientIP());
		reqData.put("agrNo", reqPK.getAgrNo());
		reqData.put("signNoticeUrl", reqPK.getSignNoticeUrl());
		reqData.put("signNoticePara", reqPK.getSignNoticePara());
		reqData.put("cardType", reqPK.getCardType());
		reqData.put("merchantSerialNo", reqPK.getMerchantSerialNo());
		reqData.put("expireTimeSpan", reqPK.getExpireTimeSpan() + "");
		reqData.put("mobile", reqPK.getMobile());
		reqData.put("userID", reqPK.getUserID());

		// The key lookup always uses the package's branch and merchant numbers, even in the _DEBUG
		// branch that signs with the constant numbers.
		String sMerchantKey = _merchantKeyMap.get(reqPK.getBranchNo() + reqPK.getMerchantNo());
		String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
		String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
		pk.setSign(sign);
		// pay sends nothing to the bank; this envelope JSON is only written to the log.
		String body = JSONObject.toJSONString(pk);
		logger.info("paras:{}", toSign);
		logger.info("sign:{}", sign);
		logger.info("pay body:{}", body);
		// The result is the caller's own package serialized with the signature and sign type
		// added, not the envelope built above.
		reqPK.setSign(sign);
		reqPK.setSignType("SHA-256");
		String respData = JSONObject.toJSONString(reqPK);
		return respData;
	}

	@Override
	public String getfbPubKey(String branchNo, String merchantNo) {
		// Any exception from building, sending or parsing is logged and turned into a null result,
		// so callers see null instead of an exception.
		try {
			// 获取招行公钥
			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

			// 获取待签名字符串
			List<String> paramsList = Lists.newArrayList();
			paramsList.add("dateTime");
			paramsList.add("txCode");
			paramsList.add("branchNo");
			paramsList.add("merchantNo");
			// A new SimpleDateFormat for each call, because that class is not thread-safe; the
			// result is 14 digits: year, month, day, hour in 24-hour form, minute and second in
			// local time.
			SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime = ymdhmsFormat.format(System.currentTimeMillis());
			reqData.put("dateTime", dateTime);
			// Fixed transaction code that is part of the signed fields.
			reqData.put("txCode", "FBPK");
			if (_DEBUG) {
				reqData.put("branchNo", CMB_branchNo); // 招商营业号
				reqData.put("merchantNo", CMB_merchantNo); // 商户号

			} else {
				reqData.put("branchNo", branchNo); // 招商营业号
				reqData.put("merchantNo", merchantNo); // 商户号
			}
			// Keyed by the method arguments, so a pair absent from the map gives a null key.
			String sMerchantKey = _merchantKeyMap.get(branchNo + merchantNo);
			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
			pk.setSign(sign);
			String body = JSONObject.toJSONString(pk);
			// The bank endpoint is chosen here and then passed through cmbUrl, so the configured
			// base replaces its scheme and host.
			String req = _DEBUG ? "http://121.15.180.72/CmbBank_B2B/UI/NetPay/DoBusiness.ashx"
					: "https://b2b.cmbchina.com/CmbBank_B2B/UI/NetPay/DoBusiness.ashx";

			String sendBody = body;

			Map<String, String> formDataMap = Maps.newHashMap();
			// The whole envelope travels as one form field named jsonRequestData.
			formDataMap.put("jsonRequestData", body);
			String retrurnString = HttpClientUtils.doPostFormData(cmbUrl(req), null, formDataMap);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("getfbPubKey sendBody:{}", sendBody);

			// Only the rspData member of the reply is returned; the signature and the other
			// members of the reply are not checked here.
			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public String bindCard(cmbPackage pack) {
		// 绑定协议号和用户号关系

		try {
			// 获取待签名字符串
			List<String> paramsList = Lists.newArrayList();

			// The cast sits inside the try, so a package of the wrong type is logged and gives
			// null.
			CmbBindCard4ReqPackage reqPK = (CmbBindCard4ReqPackage) pack;
			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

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
			reqData.put("merchantSerialNo", reqPK.getMerchantSerialNo());
			reqData.put("agrNo", reqPK.getAgrNo());
			if (_DEBUG) {
				reqData.put("branchNo", CMB_branchNo); // 招商营业号
				reqData.put("merchantNo", CMB_merchantNo); // 商户号

			} else {
				reqData.put("branchNo", reqPK.getBranchNo()); // 招商营业号
				reqData.put("merchantNo", reqPK.getMerchantNo()); // 商户号
			}

			reqData.put("mobile", reqPK.getMobile());
			reqData.put("userID", reqPK.getUserID());
			reqData.put("noticeUrl", reqPK.getNoticeUrl());
			reqData.put("noticePara", reqPK.getNoticePara());
			reqData.put("returnUrl", reqPK.getReturnUrl());

			// Same lookup rule as in pay: the package's numbers choose the key.
			String sMerchantKey = _merchantKeyMap.get(reqPK.getBranchNo() + reqPK.getMerchantNo());
			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
			pk.setSign(sign);
			String body = JSONObject.toJSONString(pk);
			String req = _DEBUG
					? "http://121.15.180.66:801/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx"
					: "https://mobile.cmbchina.com/mobilehtml/DebitCard/M_NetPay/OneNetRegister/NP_BindCard.aspx";

			String sendBody = body;

			Map<String, String> formDataMap = Maps.newHashMap();
			formDataMap.put("jsonRequestData", body);
			String retrurnString = HttpClientUtils.doPostFormData(cmbUrl(req), null, formDataMap);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("bindCard sendBody:{}", sendBody);
			// bindCard returns the bank's raw reply text without extracting rspData.
			return retrurnString;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	@Override
	public String querySingleOrder(cmbPackage pack) {
		// 查询某个订单的交易结果
		try {
			// 获取待签名字符串
			List<String> paramsList = Lists.newArrayList();

			// A package of the wrong type fails here and ends in the catch block with a null
			// result.
			QuerySingleOrder4ReqPackage reqPK = (QuerySingleOrder4ReqPackage) pack;
			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

			paramsList.add("dateTime");
			paramsList.add("date");
			paramsList.add("branchNo");
			paramsList.add("merchantNo");
			paramsList.add("type");
			paramsList.add("bankSerialNo");
			paramsList.add("orderNo");
			SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("date", reqPK.getDate());
			if (_DEBUG) {
				reqData.put("branchNo", CMB_branchNo); // 招商营业号
				reqData.put("merchantNo", CMB_merchantNo); // 商户号

			} else {
				reqData.put("branchNo", reqPK.getBranchNo()); // 招商营业号
				reqData.put("merchantNo", reqPK.getMerchantNo()); // 商户号
			}
			reqData.put("type", reqPK.getType());
			reqData.put("bankSerialNo", reqPK.getBankSerialNo());
			reqData.put("orderNo", reqPK.getOrderNo());

			String sMerchantKey = _merchantKeyMap.get(reqPK.getBranchNo() + reqPK.getMerchantNo());
			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
			pk.setSign(sign);
			String body = JSONObject.toJSONString(pk);
			String req = _DEBUG
					? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QuerySingleOrder"
					: "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QuerySingleOrder";

			String sendBody = body;

			Map<String, String> formDataMap = Maps.newHashMap();
			formDataMap.put("jsonRequestData", body);
			String retrurnString = HttpClientUtils.doPostFormData(cmbUrl(req), null, formDataMap);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("querySingleOrder sendBody:{}", sendBody);

			// A reply that is not a JSON object, or that has no rspData, leads to an exception or
			// a null result, and both reach the caller as null.
			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	@Override
	public String doRefund(cmbPackage pack) {
		try {

			// 获取待签名字符串
			List<String> paramsList = Lists.newArrayList();

			CmbDoRefund4ReqPackage reqPK = (CmbDoRefund4ReqPackage) pack;
			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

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
			reqData.put("date", reqPK.getDate());
			// Refunds take branch and merchant numbers straight from the package; there is no
			// _DEBUG switch in this method.
			reqData.put("branchNo", reqPK.getBranchNo()); // 招商营业号
			reqData.put("merchantNo", reqPK.getMerchantNo()); // 商户号

			reqData.put("orderNo", reqPK.getOrderNo());
			reqData.put("refundSerialNo", reqPK.getRefundSerialNo());
			reqData.put("amount", reqPK.getAmount() + "");
			reqData.put("desc", reqPK.getDesc());
			reqData.put("operatorNo", reqPK.getOperatorNo());
			reqData.put("encrypType", reqPK.getEncrypType());
			// The real pwd value is in reqData, so it is covered by the signature and sent in the
			// body.
			reqData.put("pwd", reqPK.getPwd());

			String sMerchantKey = _merchantKeyMap.get(reqPK.getBranchNo() + reqPK.getMerchantNo());
			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
			pk.setSign(sign);
			String body = JSONObject.toJSONString(pk);
			String req = _DEBUG
					? "http://121.15.180.66:801/NetPayment_dl/BaseHttp.dll?DoRefund"
					: "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?DoRefund";

			String sendBody = body;

			Map<String, String> formDataMap = Maps.newHashMap();
			formDataMap.put("jsonRequestData", body);
			String retrurnString = HttpClientUtils.doPostFormData(cmbUrl(req), null, formDataMap);

			// The logs use a copy of reqData with pwd masked, so the password never appears in the
			// log while the request already sent is unaffected.
			Map<String, String> logData = Maps.newHashMap(reqData);
			logData.put("pwd", "******");
			// The envelope is re-pointed at the masked copy only after the POST, so the logged
			// body shows "******" while the bank received the real value.
			pk.setReqData(logData);
			// The signing string is rebuilt from the masked copy for logging only; the sign logged
			// next is the one computed over the real password.
			logger.info("paras:{}", CmbPayServiceImpl.genString2Sign(paramsList, logData));
			logger.info("sign:{}", sign);
			logger.info("doRefund sendBody:{}", JSONObject.toJSONString(pk));

			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}

	}

	@Override
	public String queryRefundByDate(cmbPackage pack) {
		try {
			// 获取待签名字符串
			List<String> paramsList = Lists.newArrayList();

			// Request fields are copied as given: beginDate, endDate and nextKeyValue are not
			// checked or formatted here.
			QueryRefund4ReqPackage reqPK = (QueryRefund4ReqPackage) pack;
			Map<String, String> reqData = Maps.newHashMap();

			reqClassPK pk = new reqClassPK();
			pk.setCharset("UTF-8");
			pk.setReqData(reqData);
			pk.setVersion("1.0");
			pk.setSignType("SHA-256");
			pk.setSign("");

			paramsList.add("dateTime");
			paramsList.add("branchNo");
			paramsList.add("merchantNo");
			paramsList.add("beginDate");
			paramsList.add("endDate");
			paramsList.add("nextKeyValue");

			SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime = ymdhmsFormat.format(System.currentTimeMillis());

			reqData.put("dateTime", dateTime);
			reqData.put("branchNo", reqPK.getBranchNo()); // 招商营业号
			reqData.put("merchantNo", reqPK.getMerchantNo()); // 商户号

			reqData.put("beginDate", reqPK.getBeginDate());
			reqData.put("endDate", reqPK.getEndDate());
			reqData.put("nextKeyValue", reqPK.getNextKeyValue());
			String sMerchantKey = _merchantKeyMap.get(reqPK.getBranchNo() + reqPK.getMerchantNo());
			String toSign = CmbPayServiceImpl.genString2Sign(paramsList, reqData);
			String sign = CmbPayServiceImpl.sign(toSign, sMerchantKey);
			pk.setSign(sign);
			String body = JSONObject.toJSONString(pk);
			String req = _DEBUG
					? "http://121.15.180.66:801/Netpayment_dl/BaseHttp.dll?QueryRefundByDate"
					: "https://payment.ebank.cmbchina.com/NetPayment/BaseHttp.dll?QueryRefundByDate";

			String sendBody = body;

			Map<String, String> formDataMap = Maps.newHashMap();
			formDataMap.put("jsonRequestData", body);
			String retrurnString = HttpClientUtils.doPostFormData(cmbUrl(req), null, formDataMap);

			logger.info("paras:{}", toSign);
			logger.info("sign:{}", sign);
			logger.info("queryRefundByDate sendBody:{}", sendBody);

			// As in the other query methods, only rspData is passed back, and any parse failure
			// yields null.
			JSONObject respObj = JSONObject.parseObject(retrurnString);
			String respData = respObj.getString("rspData");
			return respData;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
}
