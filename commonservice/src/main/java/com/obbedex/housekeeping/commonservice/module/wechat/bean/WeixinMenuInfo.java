/*
 * One node of a menu tree: name and type describe the button, content carries its value, and subs
 * holds the child buttons. subs starts as an empty list, so a leaf has no null to check.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.bean;

import com.foxinmy.weixin4j.type.ButtonType;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu button with its sub buttons, as sent to WeChat.
 */
public class WeixinMenuInfo {

	private String name;
	private String content;
	private ButtonType type;
	private List<WeixinMenuInfo> subs = new ArrayList<WeixinMenuInfo>();

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public ButtonType getType() {
		return type;
	}

	public List<WeixinMenuInfo> getSubs() {
		return subs;
	}
}
