package com.obbedex.housekeeping.commonservice.module.wechat.script;

import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.mp.model.User;

/**
 * 微信消息交互
 */
public interface IWechatHandle {
	/**
	 * 事件响应
	 * 
	 * @param weixinId
	 * @param fromUser
	 *            用户微信ID
	 * @param scene
	 *            事件参数
	 */
	void OnSubscribe(String weixinId, User fromUser, String scene);

	/**
	 * 文本消息响应
	 * 
	 * @param weixinId
	 * @param fromUser
	 *            用户微信ID
	 * @param param
	 *            文本参数
	 */

	void OnTextMsg(String weixinId, User fromUser, TextMessage param);

	/**
	 * 图片信息响应
	 * 
	 * @param weixinId
	 * @param fromUser
	 *            用户微信ID
	 * @param param
	 *            图片参数
	 */
	void OnImgMsg(String weixinId, User fromUser, ImageMessage param);
}
