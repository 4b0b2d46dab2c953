/*
 * Routes payment requests by type name to logic objects and supplies the static signing helpers
 * those objects call. init takes a map of logic instances from the Guice injector, initialises
 * each one and caches it. pay looks up a logic by key and returns the body it builds.
 * genString2Sign and sign work as a pair: the first builds a sorted key=value string and the
 * second hashes it with a merchant key.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.impl;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.ICmbPayService;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.PayPackage;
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
     * Only init fills this map and pay reads from it, so until init runs every lookup here returns
     * null.
     */
    private Map<String,ICmbPayLogic> _payLogicMap = Maps.newConcurrentMap();

    @Inject
    Injector _injector;

    @Inject
    public CmbPayServiceImpl(){

    }

    /**
     * 字符串连接处理，排序取值
     */
    public static String genString2Sign(List<String> paramsList, Map<String, String> reqData) {
        if (paramsList == null || reqData == null) {
            return null;
        }
        // 字段名称按照字典从小到大顺序排序（忽略大小写）
        paramsList.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        StringBuffer strToSign = new StringBuffer();
        int index = 0;

        for (String param : paramsList) {
            index = index + 1;
            String value = reqData.get(param);
            if (value == null) {
                continue;
            }
            // 最后一个字段后面不加"&"
            if (strToSign.length() > 0) {
                strToSign.append("&");
            }
            strToSign.append(param + "=" + value);
        }
        String string2sign = strToSign.toString();
        return string2sign;
    }

    /**
     * 请求报文签名方法
     */
    public static String sign(String strToSign, String sMerchantKey) {
        try {
            // The key is joined with one more '&', so for toSign a=1&b=2 the digest covers
            // a=1&b=2&KEY. Any failure, such as a missing algorithm or charset, returns null
            // instead of throwing.
            strToSign = strToSign + "&" + sMerchantKey;

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");// 摘要算法：SHA-256
            messageDigest.update(strToSign.toString().getBytes("UTF-8"));
            byte[] byteBuffer = messageDigest.digest();

            String sign = HomeKeepingUtils.hexString(byteBuffer);

            return sign;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 使用公钥验证签名
     */
    public static boolean isValidSignature(String strToSign, String strSign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // publicKey must be Base64 text of an X.509-encoded RSA key, and strSign must be
            // Base64 text of the signature. Any decode, key or verify error is caught, printed and
            // reported as false.
            byte[] encodedKey = Base64Util.decode(publicKey.getBytes());
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance("SHA1WithRSA");// 签名算法，SHA1WithRSA

            signature.initVerify(pubKey);
            signature.update(strToSign.getBytes("UTF-8"));

            boolean bverify = signature.verify(Base64Util.decode(strSign.getBytes()));
            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void init(boolean isdebug) {
        Key<Map<String,ICmbPayLogic>> key = GuiceKeys.getSimpleKey(Map.class,new Type[]{String.class,ICmbPayLogic.class});
        Map<String,ICmbPayLogic> map = _injector.getInstance(key);
        for (Map.Entry<String,ICmbPayLogic> scriptEntry:map.entrySet()){
            ICmbPayLogic payLogic = scriptEntry.getValue();
            payLogic.init(isdebug);
            // putIfAbsent keeps an entry that is already cached, so a repeated init still calls
            // init on each injected logic but never replaces the stored instance.
            _payLogicMap.putIfAbsent(scriptEntry.getKey(),payLogic);
        }
    }

    @Override
    public String pay(String payType,PayPackage payPackage)throws  Exception{
        // An unknown payType makes get return null, and this line then throws
        // NullPointerException. Exceptions from the logic's pay propagate to the caller.
        return _payLogicMap.get(payType).pay(payPackage);
    }
}
