package com.obbedex.housekeeping.commonservice.module.wechat.bean;

/**
 * Result of a WeChat web OAuth check: oauth is true once the code gave an openId.
 */
public class WeixinOauthView {

	/**
	 * Defaults to false. checkWeixinOauth returns the view unchanged when it cannot check.
	 */
	private boolean oauth;
	private String openId;

	public boolean isOauth() {
		return oauth;
	}

	public void setOauth(boolean oauth) {
		this.oauth = oauth;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
