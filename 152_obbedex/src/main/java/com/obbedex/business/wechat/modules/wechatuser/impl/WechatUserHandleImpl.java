/*
 * Reacts to WeChat subscribe, text and image events by queuing a user-record update on the shared
 * I/O service. The constructor registers the instance with IWechatLogic, so it receives callbacks
 * from then on. Each callback ignores its message or ticket and submits a new
 * WeixinUserUpdateOpreation built from the same four values. It relies on GlobalServiceImpl.init
 * having run, since the I/O service is null before that.
 */
package com.obbedex.business.wechat.modules.wechatuser.impl;

import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.business.wechat.modules.wechatuser.IWechatUserHandle;
import com.obbedex.business.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.business.wechat.service.common.GlobalServiceImpl;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;
import com.obbedex.walnut.basicservice.module.wechat.script.IWechatHandle;

public class WechatUserHandleImpl implements IWechatUserHandle,IWechatHandle {
    
    @Inject
    IWechatLogic _wechatLogic;
    @Inject
    IWeixinUserService _weixinService;
    
    @Inject
    public WechatUserHandleImpl(IWechatLogic wechatLogic){
        // Uses the constructor argument rather than the _wechatLogic field, because Guice fills
        // injected fields only after the constructor returns.
        wechatLogic.regWechatHandle(this);
    }

    @Override
    public void OnSubscribe(String weidinId, User user,String ticket) {
        WeixinUserUpdateOpreation oper = new WeixinUserUpdateOpreation(_wechatLogic,_weixinService,weidinId, user);
        GlobalServiceImpl.getIoOperationService().execute(oper);
    }
    
    @Override
    public void OnTextMsg(String weidinId, User user, TextMessage msg) {
        WeixinUserUpdateOpreation oper = new WeixinUserUpdateOpreation(_wechatLogic,_weixinService,weidinId, user);
        GlobalServiceImpl.getIoOperationService().execute(oper);
    }
    
    @Override
    public void OnImgMsg(String weidinId, User user, ImageMessage msg) {
        WeixinUserUpdateOpreation oper = new WeixinUserUpdateOpreation(_wechatLogic,_weixinService,weidinId, user);
        GlobalServiceImpl.getIoOperationService().execute(oper);
    } 
}
