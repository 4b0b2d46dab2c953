/*
 * Holds two pairs of plain strings, a current openId with its WeChat app id and a new openId with
 * its app id, each with a getter and setter. Nothing here checks that either pair is filled in or
 * that the two pairs differ.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

public class MoveUserToWechatView {
	String userOpenId;
	String userWechatAppId;
	
	/**
	 * This pair is set separately from the first pair, and no field is tied to another.
	 */
	String newUserOpenId;
	String newWechatAppId;
	public String getUserOpenId() {
		return userOpenId;
	}
	public void setUserOpenId(String userOpenId) {
		this.userOpenId = userOpenId;
	}
	public String getUserWechatAppId() {
		return userWechatAppId;
	}
	public void setUserWechatAppId(String userWechatAppId) {
		this.userWechatAppId = userWechatAppId;
	}
	public String getNewUserOpenId() {
		return newUserOpenId;
	}
	public void setNewUserOpenId(String newUserOpenId) {
		this.newUserOpenId = newUserOpenId;
	}
	public String getNewWechatAppId() {
		return newWechatAppId;
	}
	public void setNewWechatAppId(String newWechatAppId) {
		this.newWechatAppId = newWechatAppId;
	}
}
