/*
 * Hands itself to IWechatService as an IWechatHandle when it is constructed, exposing callbacks
 * for subscriptions and for text and image messages.
 */
package com.obbedex.housekeeping.wechat.modules.wechatuser.impl;

import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.script.IWechatHandle;
import com.obbedex.housekeeping.wechat.modules.wechatuser.IWechatUserHandle;

/**
 * 微信用户事件处理
 */
public class WechatUserHandleImpl implements IWechatUserHandle,IWechatHandle {

	@Inject
	IWechatService _wechatLogic;
	
	
	@Inject
	public WechatUserHandleImpl(final IWechatService wechatLogic){
		
		// Registration happens inside the constructor, before Guice injects the _wechatLogic
		// field. The service may therefore hold this instance while that field is still unset, so
		// code here must use the parameter.
		wechatLogic.regWechatHandle(this);
		
	}
	
	@Override
	public void OnSubscribe(String weidinId, User user,String ticket) {
		
		
	}


	@Override
	public void OnTextMsg(String weidinId,User weUser,TextMessage msg) {

		return;
	}

	@Override
	public void OnImgMsg(String weidinId,User weUser,ImageMessage msg) {
		
	}

}
