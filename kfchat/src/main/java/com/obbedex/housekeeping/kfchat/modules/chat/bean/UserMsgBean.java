/*
 * Plain holder for one cached chat message: its id, text, time and type, plus the user id and the
 * message user's id, name and head image. It has no logic and no checks.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.bean;

/**
 * 缓存的聊天消息，msgType 0 客户消息，1 客服消息
 */
public class UserMsgBean {

	private String msgId;
	private String msg;
	/**
	 * Primitive fields default to 0, so msgTime is 0 until set.
	 */
	private long msgTime;
	/**
	 * An unset msgType also reads as 0, the customer value in the class comment.
	 */
	private int msgType;
	private String userId;
	private String msgUserId;
	private String msgUserName;
	private String msguserHeadImg;

	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public long getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMsgUserId() {
		return msgUserId;
	}
	public void setMsgUserId(String msgUserId) {
		this.msgUserId = msgUserId;
	}
	public String getMsgUserName() {
		return msgUserName;
	}
	public void setMsgUserName(String msgUserName) {
		this.msgUserName = msgUserName;
	}
	public String getMsguserHeadImg() {
		return msguserHeadImg;
	}
	public void setMsguserHeadImg(String msguserHeadImg) {
		this.msguserHeadImg = msguserHeadImg;
	}
}
