/*
 * The five sign inputs are fixed in the constructor and have no setters. Only paySign, orderCode
 * and payMent can be set afterwards, so the signature is computed over values that cannot change
 * once the object exists.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.config;

import com.alibaba.fastjson.annotation.JSONField;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Parameters a page hands to WeChat's JSAPI pay (chooseWXPay), signed with the merchant key;
 * orderCode and payMent only tell the page which order it pays.
 */
public class WXPaySignInfo {

	private String appId;
	private String timeStamp;
	private String nonceStr;
	/**
	 * The key must be package, which is a Java keyword and cannot be a field name, so fastjson is
	 * given the name here.
	 */
	@JSONField(name = "package")
	private String packageInfo;
	private String signType;
	private String paySign;
	private String orderCode;
	private Double payMent;

	public WXPaySignInfo(String appId, String timeStamp, String nonceStr, String packageInfo, String signType) {
		this.appId = appId;
		this.timeStamp = timeStamp;
		this.nonceStr = nonceStr;
		this.packageInfo = packageInfo;
		this.signType = signType;
	}

	public String getAppId() {
		return appId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	/**
	 * fastjson and Jackson 1 both serialize this getter as package; without these annotations they
	 * would emit packageInfo.
	 */
	@JSONField(name = "package")
	@JsonProperty("package")
	public String getPackageInfo() {
		return packageInfo;
	}

	public String getSignType() {
		return signType;
	}

	public String getPaySign() {
		return paySign;
	}

	public void setPaySign(String paySign) {
		this.paySign = paySign;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Double getPayMent() {
		return payMent;
	}

	public void setPayMent(Double payMent) {
		this.payMent = payMent;
	}
}
