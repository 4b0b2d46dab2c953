/*
 * Plain JSON form of a WeChat template message. The static factory parses it with JSONUtil and
 * copies the template id, the link, the optional head and tail, and each keyed item into a
 * weixin4j TemplateMessage addressed to the given openid. Optional parts that are missing are
 * skipped, not pushed as null.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.bean;

import com.foxinmy.weixin4j.mp.message.TemplateMessage;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.Map;

/**
 * Template message as passed between programs in JSON; createTempMessage turns it into the
 * weixin4j message for one user.
 */
public class WechatTemplateMsg {

	private String templateId;
	private String url;
	private String head;
	private String tail;
	/**
	 * Keys are the template's field names and values their text; items are pushed in the map's
	 * iteration order.
	 */
	private Map<String, String> itemMap;

	/**
	 * Null when msgJson can't be read.
	 */
	public static TemplateMessage createTempMessage(String openid, String msgJson) {
		WechatTemplateMsg msg;
		try {
			msg = JSONUtil.json2Obj(msgJson, WechatTemplateMsg.class);
		} catch (Exception e) {
			// Any parse exception is swallowed and yields null, the same result as a null parse
			// below.
			return null;
		}
		if (msg == null) {
			return null;
		}
		TemplateMessage tpl = new TemplateMessage(openid, msg.getTemplateId(), msg.getUrl());
		if (msg.getHead() != null) {
			tpl.pushHead(msg.getHead());
		}
		if (msg.getTail() != null) {
			tpl.pushTail(msg.getTail());
		}
		if (msg.getItemMap() != null) {
			for (Map.Entry<String, String> item : msg.getItemMap().entrySet()) {
				tpl.pushItem(item.getKey(), item.getValue());
			}
		}
		return tpl;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTail() {
		return tail;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public Map<String, String> getItemMap() {
		return itemMap;
	}

	public void setItemMap(Map<String, String> itemMap) {
		this.itemMap = itemMap;
	}
}
