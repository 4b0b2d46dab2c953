/*
 * Plain holder pairing a WeChat app id with the openid a user has under that app, with a getter
 * and setter for each.
 */
package com.obbedex.housekeeping.webbase.module.platform.bean;

public class WechatUserBaseInfoBean {

	private String wechatAppId;		//微信appid

	private String userOpenId;		//用户在微信上对应openid

	public String getWechatAppId() {
		return wechatAppId;
	}

	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}

	public String getUserOpenId() {
		return userOpenId;
	}

	public void setUserOpenId(String userOpenId) {
		this.userOpenId = userOpenId;
	}
}
