/*
 * Carries the outcome of a WeChat operation: an OK flag, an existence flag and a payload. Each
 * static factory fills one payload: a signing object, a text message, a weixin4j Order or a
 * MerchantResult. Callers read isOK first, then the getter that matches the factory used.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.config;

import com.foxinmy.weixin4j.payment.mch.MerchantResult;
import com.foxinmy.weixin4j.payment.mch.Order;

public class WechatResponse {
	/**
	 * Defaults to failure, so an instance built with the constructor reads as not OK until setOK
	 * is called.
	 */
	private boolean isOK = false;
	/**
	 * Defaults to true, and only NOTEXIST clears it among the factories.
	 */
	private boolean isExist=true;

	private WXPaySignInfo sign;

	private String message;
	
	private Order wechatOrder;
	
	private MerchantResult merchat;
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isOK() {
		return isOK;
	}

	public Order getWechatOrder() {
		return wechatOrder;
	}

	public void setWechatOrder(Order wechatOrder) {
		this.wechatOrder = wechatOrder;
	}

	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

	public WXPaySignInfo getSign() {
		return sign;
	}

	public void setSign(WXPaySignInfo sign) {
		this.sign = sign;
	}

	public static WechatResponse OK(WXPaySignInfo sign) {
		WechatResponse output = new WechatResponse();
		output.setOK(true);
		output.setSign(sign);
		return output;
	}

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public MerchantResult getMerchat() {
		return merchat;
	}

	public void setMerchat(MerchantResult merchat) {
		this.merchat = merchat;
	}

	/**
	 * The returned response holds only msg and the not-OK flag.
	 */
	public static WechatResponse FAIL(String errCode, String msg) {
		WechatResponse output = new WechatResponse();
		output.setOK(false);
		output.setMessage(msg);
		return output;
	}

	public static WechatResponse OK(Order info) {
		WechatResponse output = new WechatResponse();
		output.setOK(true);
		output.setWechatOrder(info);
		return output;
	}

	/**
	 * A text success shares the message field with FAIL, so only isOK tells a success note apart
	 * from an error text.
	 */
	public static WechatResponse OK(String  info) {
		WechatResponse output = new WechatResponse();
		output.setOK(true);
		output.setMessage(info);
		return output;
	}

	public static WechatResponse OK(MerchantResult merchat) {
		WechatResponse output = new WechatResponse();
		output.setOK(true);
		output.setMerchat(merchat);
		return output;
	}
	
	
	/**
	 * Reports OK with isExist false, so a caller can tell a missing record apart from a failed
	 * call.
	 */
	public static WechatResponse NOTEXIST(){
		WechatResponse respose =new WechatResponse();
		respose.setOK(true);
		respose.setExist(false);
		return respose;
	}
}
