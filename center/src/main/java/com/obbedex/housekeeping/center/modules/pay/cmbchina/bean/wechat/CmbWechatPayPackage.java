/*
 * Holds the fields of a WeChat pay request to the bank gateway. JAXB writes it under an <xml> root
 * with FIELD access, so each field's @XmlElement sets its element name. The matching @JSONField on
 * the same field gives fastjson the same snake_case key, so the XML and the JSON built for signing
 * use identical names. Fields inherited from cmbPackage are serialized alongside these.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina.bean.wechat;

import com.alibaba.fastjson.annotation.JSONField;
import com.obbedex.data.cmbpay.cmbPackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 微信支付请求包 (signed by CmbPay4WechatLogicImpl, written as XML; fastjson reads the getters for signing)
 */
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class CmbWechatPayPackage extends cmbPackage {
	/**
	 * Every annotated field carries the same name in both annotations; renaming one without the
	 * other makes the XML element and the JSON key differ.
	 */
	@XmlElement(name = "appid")
	@JSONField(name = "appid")
	private String appId;
	@XmlElement(name = "mch_id")
	@JSONField(name = "mch_id")
	private String mchId;
	@XmlElement(name = "device_info")
	@JSONField(name = "device_info")
	private String deviceInfo;
	@XmlElement(name = "nonce_str")
	@JSONField(name = "nonce_str")
	private String nonceStr;
	/**
	 * service, version and charset have no annotations, so they are written under their field
	 * names in both XML and JSON.
	 */
	private String service;
	private String version;
	private String charset;
	@XmlElement(name = "sign_type")
	@JSONField(name = "sign_type")
	private String signType;
	@XmlElement(name = "is_raw")
	@JSONField(name = "is_raw")
	private String isRaw;
	/**
	 * sign also keeps its field name. fastjson leaves null values out by default, so JSON built
	 * before the sign is set has no sign key.
	 */
	private String sign;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMchId() {
		return mchId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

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

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getIsRaw() {
		return isRaw;
	}

	public void setIsRaw(String isRaw) {
		this.isRaw = isRaw;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
