/*
 * Web view of a tip message taken from a TipMsgBean: title and text, owning organization, level,
 * message type, and read and create times. The constructor copies the bean once; later setters
 * change only the view.
 */
package com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.view;

import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;

public class TipMsgView {
	private Long id;
	private String title;
	private String msg;
	private Long orgId;
	private Integer orgType;
	private Integer level;
	private Integer msgType;
	/**
	 * readTime and createTime are kept as raw Long values with no date conversion. readTime stays
	 * null whenever the bean returns null for it.
	 */
	private Long readTime;
	private Long createTime;

	public TipMsgView() {
	}

	/**
	 * Copies all nine bean fields unchanged; a null bean throws NullPointerException on the first
	 * getter call.
	 */
	public TipMsgView(TipMsgBean entity) {
		this.id = entity.getId();
		this.title = entity.getTitle();
		this.msg = entity.getMsg();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.level = entity.getLevel();
		this.msgType = entity.getMsgType();
		this.readTime = entity.getReadTime();
		this.createTime = entity.getCreateTime();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Long getReadTime() {
		return readTime;
	}

	public void setReadTime(Long readTime) {
		this.readTime = readTime;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
