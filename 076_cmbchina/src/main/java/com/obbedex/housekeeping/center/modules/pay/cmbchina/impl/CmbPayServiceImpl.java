/*
 * Routes bank payment operations to per-type logic objects and offers static helpers that build,
 * hash and verify signed parameter strings. Call init first: it takes a Guice-bound map of logic
 * objects, initialises each one and stores it in a concurrent map keyed by pay type. Each
 * operation method then looks up its payType in that map and delegates the package to the logic
 * found. genString2Sign produces the string that sign hashes with a merchant key, and
 * isValidSignature checks an RSA signature over such a string.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.impl;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.obbedex.data.cmbpay.cmbPackage;
import com.obbedex.data.cmbpay.req.CmbBindCard4ReqPackage;
import com.obbedex.data.cmbpay.req.CmbDoRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QueryRefund4ReqPackage;
import com.obbedex.data.cmbpay.req.QuerySingleOrder4ReqPackage;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.ICmbPayService;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.ICmbPayLogic;
import com.obbedex.mycommon.guice.GuiceKeys;
import com.obbedex.mycommon.utils.Base64Util;

import java.lang.reflect.Type;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CmbPayServiceImpl implements ICmbPayService {

	@Inject
	public CmbPayServiceImpl() {

	}

	/**
	 * Returns null if either argument is null. Names with no value in reqData are skipped, so
	 * params [b, A] with A=1, b=2 and no other values give "A=1&b=2".
	 */
	public static String genString2Sign(List<String> paramsList, Map<String, String> reqData) {
		if (paramsList == null || reqData == null) {
			return null;
		}

		// Sorts the caller's list in place, ignoring case. Names that differ only in case compare
		// equal and keep their relative order, because List.sort is stable.
		paramsList.sort(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String ol1 = o1.toLowerCase();
				String ol2 = o2.toLowerCase();
				return ol1.compareToIgnoreCase(ol2);
			}
		});

		StringBuffer strToSign = new StringBuffer();

		int index = 0;
		for (String param : paramsList) {
			index++;
			String value = reqData.get(param);
			if (value == null) {
				continue;
			}
			// The separator is added only after a pair has been written, so a skipped first name
			// never leaves a leading "&".
			if (strToSign.length() > 0) {
				strToSign.append("&" + param + "=" + value);
			} else {
				strToSign.append(param + "=" + value);
			}
		}

		return strToSign.toString();
	}

	/**
	 * Hashes "strToSign&sMerchantKey" as UTF-8 with SHA-256 and returns the hex text, so "A=1&b=2"
	 * with key k hashes "A=1&b=2&k". Any exception yields null.
	 */
	public static String sign(String strToSign, String sMerchantKey) {
		String sign;
		try {
			strToSign = strToSign + "&" + sMerchantKey;
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(strToSign.toString().getBytes("UTF-8"));
			byte byteBuffer[] = messageDigest.digest();
			sign = HomeKeepingUtils.hexString(byteBuffer);
		} catch (Exception e) {
			return null;
		}
		return sign;
	}

	/**
	 * publicKey must be Base64 X.509 key bytes and strSign Base64 signature bytes, checked with
	 * SHA1withRSA. Any exception is printed and reported as false.
	 */
	public static boolean isValidSignature(String strToSign, String strSign, String publicKey) {
		try {
			// 初始化公钥
			// 密钥材料转换
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// 装载公钥
			byte[] encodedKey = Base64Util.decode(publicKey.getBytes());
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			// Signature用于验签（使用公钥）
			Signature signature = Signature.getInstance("SHA1WithRSA");
			// 初始化验签
			signature.initVerify(pubKey);
			/* 更新签名内容 */
			signature.update(strToSign.getBytes("UTF-8"));
			// 返回验证结果
			boolean bverify = signature.verify(Base64Util.decode(strSign.getBytes()));
			return bverify;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void init(boolean isdebug) {
		// The injector must hold a binding for Map<String, ICmbPayLogic>; without one, getInstance
		// throws.
		Key<Map<String, ICmbPayLogic>> key = GuiceKeys.getSimpleKey(Map.class, new Type[] { String.class,ICmbPayLogic.class });
		Map<String, ICmbPayLogic> map = this._injector.getInstance(key);
		for (Map.Entry<String, ICmbPayLogic> scriptEntry : map.entrySet()) {
			ICmbPayLogic payLogic = scriptEntry.getValue();
			payLogic.init(isdebug);
			// On a repeated init every logic is initialised again, but putIfAbsent keeps the
			// instance stored first for each key.
			this._payLogicMap.putIfAbsent(scriptEntry.getKey(), payLogic);
		}
	}

	@Override
	public String pay(String payType, cmbPackage payPackage) throws Exception {

		// An unknown payType gets null from the map, and the call then throws
		// NullPointerException. The same holds for every delegating method below.
		return this._payLogicMap.get(payType).pay(payPackage);
	}

	@Override
	public String getfbPubKey(String payType, String branchNo, String merchantNo) {

		return this._payLogicMap.get(payType).getfbPubKey(branchNo, merchantNo);
	}

	@Override
	public String bindCard(String payType, CmbBindCard4ReqPackage payPackage) {

		return this._payLogicMap.get(payType).bindCard(payPackage);
	}

	@Override
	public String querySingleOrder(String payType, QuerySingleOrder4ReqPackage payPackage) {

		return this._payLogicMap.get(payType).querySingleOrder(payPackage);
	}

	@Override
	public String doRefund(String payType, CmbDoRefund4ReqPackage payPackage) {

		return this._payLogicMap.get(payType).doRefund(payPackage);
	}

	@Override
	public String queryRefundByDate(String payType, QueryRefund4ReqPackage payPackage) {

		return this._payLogicMap.get(payType).queryRefundByDate(payPackage);
	}

	/**
	 * This field is injected after the constructor runs, so it is only usable from init onward.
	 */
	@Inject
	Injector _injector;

	private Map<String, ICmbPayLogic> _payLogicMap = Maps.newConcurrentMap();

}
