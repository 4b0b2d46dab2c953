/*
 * Routes each payment call to a channel logic looked up by its type string, and supplies static
 * signing helpers. init pulls the Guice map of channel logics, initialises each one and caches it
 * in a concurrent map that every routed method reads. The helpers do not use that state:
 * genString2Sign builds the sorted parameter string, sign hashes it with a merchant key, and
 * isValidSignature checks an RSA signature.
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

	/**
	 * Filled only by init. Before init, or for an unregistered type, get returns null and the
	 * routed call throws NullPointerException.
	 */
	private Map<String, ICmbPayLogic> _payLogicMap;
	{
		_payLogicMap = Maps.newConcurrentMap();
	}

	@Inject
	Injector _injector;

	@Inject
	public CmbPayServiceImpl() {
	}


	@Override
	public void init(boolean isdebug) {
		Key<Map<String, ICmbPayLogic>> key = GuiceKeys.getSimpleKey(Map.class,
				new Type[] { String.class, ICmbPayLogic.class });
		// This is the same map the module contributes to through MapBinder, keyed by channel name.
		Map<String, ICmbPayLogic> map = _injector.getInstance(key);

		for (Map.Entry<String, ICmbPayLogic> scriptEntry : map.entrySet()) {
			ICmbPayLogic payLogic = scriptEntry.getValue();

			payLogic.init(isdebug);

			// putIfAbsent keeps the first instance stored for a key, but init on each logic still
			// runs again every time this method is called.
			_payLogicMap.putIfAbsent(scriptEntry.getKey(), payLogic);
		}
	}


	@Override
	public String pay(String type, cmbPackage payPackage) throws Exception {
		return _payLogicMap.get(type).pay(payPackage);
	}

	@Override
	public String getfbPubKey(String type, String branchNo, String merchantNo) {
		return _payLogicMap.get(type).getfbPubKey(branchNo,merchantNo);
	}

	@Override
	public String bindCard(String type, CmbBindCard4ReqPackage payPackage) {
		return _payLogicMap.get(type).bindCard(payPackage);
	}

	@Override
	public String querySingleOrder(String type, QuerySingleOrder4ReqPackage payPackage) {
		return _payLogicMap.get(type).querySingleOrder(payPackage);
	}

	@Override
	public String doRefund(String type, CmbDoRefund4ReqPackage payPackage) {
		return _payLogicMap.get(type).doRefund(payPackage);
	}

	@Override
	public String queryRefundByDate(String type, QueryRefund4ReqPackage payPackage) {
		return _payLogicMap.get(type).queryRefundByDate(payPackage);
	}
	

	// 参数名按不区分大小写排序后拼接成 key=value&key=value 形式的待签名串
	public static String genString2Sign(List<String> paramsList, Map<String, String> reqData)
	{
		if (paramsList == null || reqData == null)
		{
			return null;
		}
		// Sorts the caller's list in place, ignoring case, so the caller sees it reordered.
		// Example: [b, A, c] becomes [A, b, c].
		paramsList.sort(new Comparator<String>()
		{
			public int compare(String o1, String o2)
			{
				String ol1 = o1.toLowerCase();
				String ol2 = o2.toLowerCase();
				return ol1.compareToIgnoreCase(ol2);
			}
		});

		StringBuffer strToSign = new StringBuffer();
		
		int index = 0;
		for (String param : paramsList)
		{
			index++;
			// A name absent from reqData is written with an empty value, and the index check
			// leaves out the & after the last pair. Example: [A, b, c] with {A=1, b=2} gives
			// A=1&b=2&c=. An empty list gives an empty string.
			String value = reqData.get(param);
			if (value == null) value = "";
			if (index < paramsList.size())
			{
				strToSign.append(param + "=" + value + "&");
			}
			else
			{
				strToSign.append(param + "=" + value);
			}
		}
		return strToSign.toString();
	}
	
	
	public static String sign(String strToSign, String sMerchantKey)
	{
		try
		{
			// The key is appended after an &, then the SHA-256 digest of the UTF-8 bytes is
			// hex-encoded. For "a=1" and key k, the hashed text is "a=1&k". Any exception yields
			// null.
			strToSign = strToSign + "&" + sMerchantKey;
			MessageDigest messageDigest;
			String sign;
			messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(strToSign.toString().getBytes("UTF-8"));
			byte byteBuffer[] = messageDigest.digest();
			sign = HomeKeepingUtils.hexString(byteBuffer);
			return sign;
		}
		catch (Exception e)
		{
			return null;
		}
	}
		
	public static boolean isValidSignature(String strToSign, String strSign, String publicKey)
	{
		try
		{
			// publicKey must be Base64 of an X.509-encoded RSA key, and strSign must be Base64 of
			// a SHA1withRSA signature over the UTF-8 bytes. A malformed key or signature, or a
			// null argument, is printed and reported as false.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte encodedKey[] = Base64Util.decode(publicKey.getBytes());
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(strToSign.getBytes("UTF-8"));
			boolean bverify = signature.verify(Base64Util.decode(strSign.getBytes()));
			return bverify;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	

}
