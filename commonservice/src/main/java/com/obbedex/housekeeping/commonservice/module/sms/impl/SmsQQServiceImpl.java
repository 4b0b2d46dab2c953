/*
 * Sends text messages through an HTTP JSON endpoint, and issues and checks numeric verification
 * codes kept in Redis. sendVerificationCode stores a random code under a key built from the phone
 * and the code, then sends it through sendMsg. smsValidate later rebuilds that key from the
 * submitted code and consumes the entry on a match. The account supplies the endpoint and the
 * signing key.
 */
package com.obbedex.housekeeping.commonservice.module.sms.impl;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.log.CoreLoggers;
import com.obbedex.housekeeping.basicservice.common.utils.DataUtil;
import com.obbedex.housekeeping.basicservice.common.utils.HttpClientUtils;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.sms.config.SmsAccount;
import com.obbedex.housekeeping.commonservice.module.sms.templ.SMSSendTempleConstant;
import com.obbedex.mycommon.utils.MD5;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsQQServiceImpl implements ISMS {

	protected static final Logger logger = LoggerFactory.getLogger(SmsQQServiceImpl.class);

	private SmsAccount account;

	private IRedis redis;

	public SmsQQServiceImpl(SmsAccount account, IRedis redis) {
		this.account = account;
		this.redis = redis;

	}

	private static final String CACHE_SMS_REGIST = "hk.user_sms_regist_%s_%s";

	@Override
	public boolean sendMsg(String mobile, String content, JSONObject relt) throws Exception {
		long timenow = System.currentTimeMillis();
		// The current time in milliseconds is appended directly to the configured call URL, so
		// that URL must end where a timestamp value belongs.
		String requestURL = account.getCallUrl() + timenow;
		JSONObject smsbody = new JSONObject();
		JSONObject telobj = new JSONObject();
		telobj.put("nationcode", "86");
		telobj.put("phone", mobile);
		smsbody.put("tel", telobj);
		smsbody.put("type", "0");
		smsbody.put("msg", content);
		// The signature is the MD5 of the app key followed by the phone number; for example, key k
		// and phone 138 give MD5 of "k138".
		String sig = MD5.stringToMD5(account.getAppKey() + mobile);
		smsbody.put("sig", sig);
		smsbody.put("extend", "");
		smsbody.put("ext", "");

		String reltString = HttpClientUtils.doPostURL(requestURL, smsbody.toString(), null, null);

		JSONObject reltobj = JSONObject.parseObject(reltString);
		// When the caller passes a result object, every field of the provider reply is copied into
		// it, so the raw response can be inspected afterwards.
		if (relt != null) {
			for (String key : reltobj.keySet()) {
				relt.put(key, reltobj.get(key));
			}
		}

		int reult = reltobj.getIntValue("result");

		// A result of 0 is the only success value; any other code logs the request and the reply
		// and returns false.
		if (reult == 0) {
			return true;
		} else {
			logger.info(reltobj.toString());
			logger.info(smsbody.toString());
			logger.error("内容:{}", content);
			logger.error("接口返回:reltString:{}", reltString);
			// the app key is kept out of the log
			logger.error("sms account:{} {}", account.getType(), account.getCallUrl());
			return false;
		}

	}

	@Override
	public String sendVerificationCode(String telephone, int num) {

		String code = null;
		String msg = "";
		try {
			code = DataUtil.getRandNum(num);
			// The code is part of the key, so a wrong code finds no entry, and several codes for
			// one phone can be live at once.
			String smskey = CacheUtils.genCacheKey(CACHE_SMS_REGIST, telephone, code);
			redis.set(smskey, code, 300);

			JSONObject reltobj = null;
			msg = String.format(SMSSendTempleConstant.SMS_VERIFY_CODE, code,"5");
			if (!sendMsg(telephone, msg, reltobj)) {
				code = null;
			}
		} catch (Exception e) {
			// Any exception, from the store or the HTTP call, yields null, the same as a rejected
			// send.
			CoreLoggers.serverLogger.error("sms短信接口失败", e);
			CoreLoggers.serverLogger.error("sms短信内容:{}", msg);
			code = null;
		}

		return code;
	}

	@Override
	public boolean smsValidate(String telephone, String verifyCode) {
		String smskey = CacheUtils.genCacheKey(CACHE_SMS_REGIST, telephone, verifyCode);
		String value = redis.get(smskey);
		// A missing entry, after expiry or for an unknown code, gives null and therefore false;
		// verifyCode itself must be non-null.
		boolean result = verifyCode.equals(value);
		if (result) {
			// 获取成功后就删除
			logger.warn("tel:{} sms code origin code:{} verifyCode:{}", telephone, value, verifyCode);
			redis.del(smskey);
		}
		return result;
	}

}
