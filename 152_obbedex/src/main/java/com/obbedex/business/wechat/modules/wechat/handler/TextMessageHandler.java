/*
 * Default handler for text messages. It resolves the account from the AES token, fetches the
 * sender's profile, passes both with the message to OnTextMsg, and then queues an asynchronous
 * WeChat user update on the IO operation service. Errors are logged, and this method always
 * replies with the empty response, so the sender gets no automatic answer.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.business.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.business.wechat.service.common.GlobalServiceImpl;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextMessageHandler extends MessageHandlerAdapter<TextMessage> {
    private final Logger logger = LoggerFactory
            .getLogger(TextMessageHandler.class);

    @Inject
    IWechatLogic _wechatLogic;

    @Inject
    IWeixinUserService _weixinUserService;


    @Override
    public WeixinResponse doHandle0(WeixinRequest request, TextMessage message) {
        try {
            WeixinProxy weixinProxy = _wechatLogic.getMp(request.getAesToken().getWeixinId());
            User user = weixinProxy.getUser(message.getFromUserName());
            // Runs before the update is queued, so if it throws, the profile update is skipped for
            // this message.
            _wechatLogic.OnTextMsg(request.getAesToken().getWeixinId(), user, message);
            //异步处理用户信息
            WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_wechatLogic, _weixinUserService, request.getAesToken().getWeixinId(), user);
            GlobalServiceImpl.getIoOperationService().execute(weixinUserOper);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        //不回复
        return BlankResponse.global;
    }
}
