/*
 * Builds a signed XML request body for a WeChat JS payment. pay takes the package's app id, looks
 * up the merchant account, fills the merchant and protocol fields, signs all fields with MD5 and
 * serializes the package to XML, without sending it. init only stores a gateway URL into _reqUrl.
 * The key lookup, card binding, order query, refund and refund-by-date methods return null.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.wechat;

import com.foxinmy.weixin4j.util.DigestUtil;
import com.foxinmy.weixin4j.util.MapUtil;
import com.foxinmy.weixin4j.util.RandomUtil;
import com.foxinmy.weixin4j.xml.XmlStream;
import com.google.inject.Inject;
import com.obbedex.data.cmbpay.cmbPackage;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.wechat.CmbWechatPayPackage;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.ICmbPayLogic;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayElement;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信支付
 */
public class CmbPay4WechatLogicImpl implements ICmbPayLogic {

    protected final static Logger logger = LoggerFactory.getLogger(CmbPay4WechatLogicImpl.class);

    public static final String NAME = "wechat";

    private static final String version = "2.0";
    private static final String charset = "UTF-8";
    private static final String sign_type = "MD5";
    private static final String req_url_debug = "https://pay.swiftpass.cn/pay/gateway";
    private static final String req_url = "https://pay.swiftpass.cn/pay/gateway";

    private String _reqUrl;

    @Inject
    private WechatPayGroup _servers;

    @Override
    public void init(boolean isdebug) {
        // The debug flag picks which gateway constant ends up in _reqUrl.
        _reqUrl = req_url;
        if(isdebug)
            _reqUrl = req_url_debug;
    }

    protected StringBuilder join(Object gwpk) {
        return new StringBuilder(MapUtil.toJoinString(gwpk, false, false));
    }

    /**
     * Joins the package's fields as a query-style string, appends &key= and the merchant pay-sign
     * key, and returns the uppercase MD5 hex digest.
     */
    public String sign(Object pk, String paySignKey) {
        StringBuilder sb = join(pk).append("&key=").append(paySignKey);
        return DigestUtil.MD5(sb.toString()).toUpperCase();
    }

    @Override
    public String getfbPubKey(String branchNo,String merchantNo){
        return null;
    }

    @Override
    public String bindCard(cmbPackage cmbPackage) {
        return null;
    }

    @Override
    public String querySingleOrder(cmbPackage cmbPackage) {
        return null;
    }

    @Override
    public String doRefund(cmbPackage cmbPackage) {
        return null;
    }

    @Override
    public String queryRefundByDate(cmbPackage cmbPackage) {
        return null;
    }

    /**
     * Overwrites the app id with the configured account id, sets a fresh 16-character random nonce
     * and the fixed service, version, charset, sign type and raw flag.
     */
    protected <T extends CmbWechatPayPackage> void declareMerchant(T pk,WechatPayElement weixinAccount) {
        pk.setAppId(weixinAccount.getAccountId());
        pk.setMchId(weixinAccount.getMchId());
        pk.setDeviceInfo(weixinAccount.getDeviceInfo());
        pk.setNonceStr(RandomUtil.generateString(16));
        pk.setService("pay.weixin.jspay");
        pk.setVersion(version);
        pk.setCharset(charset);
        pk.setSignType(sign_type);
        pk.setIsRaw("1");
    }

    @Override
    public String pay(cmbPackage cmbPackage) throws Exception {
        CmbWechatPayPackage wxpk = (CmbWechatPayPackage)cmbPackage;
        WechatPayElement weixinAccount = _servers.getServers().get(wxpk.getAppId());
        declareMerchant(wxpk,weixinAccount);
        wxpk.setSign(sign(wxpk,weixinAccount.getPaySignKey()));
        String body = XmlStream.toXML(wxpk);
        return body;
    }
}
