/*
 * Maps a pair of account id and tip message type to a template id in t_wechat_tip_tmpl_msg_link,
 * so the template for a message type can be looked up per account.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Template message id an official account uses for a tip message type.
 */
@Entity
@Table(name = "t_wechat_tip_tmpl_msg_link")
public class WechatTipTmplMsgLinkEntity extends AutoIdEntity {

	private String weixinId;
	private String tipMsgType;
	/**
	 * A plain String column; when no row matches an account and type, no template id is found.
	 */
	private String templateid;

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getTipMsgType() {
		return tipMsgType;
	}

	public void setTipMsgType(String tipMsgType) {
		this.tipMsgType = tipMsgType;
	}

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}
}
