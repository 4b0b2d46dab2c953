/*
 * Handles incoming image messages for an official account. It resolves the account from the
 * request's AES token, fetches the sender's profile, and passes both with the message to OnImgMsg.
 * Any failure is logged, and the reply is always the empty response.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMessageHandler extends MessageHandlerAdapter<ImageMessage> {
    private final Logger logger = LoggerFactory
            .getLogger(ImageMessageHandler.class);


    @Inject
    IWechatLogic _wechatLogic;


    @Override
    public WeixinResponse doHandle0(WeixinRequest request, ImageMessage message) {
        try {
            WeixinProxy weixinProxy = _wechatLogic.getMp(request.getAesToken().getWeixinId());
            User user = weixinProxy.getUser(message.getFromUserName());
            // The user profile is fetched from the account API before this call, so a failed
            // profile fetch means the image is never processed.
            _wechatLogic.OnImgMsg(request.getAesToken().getWeixinId(), user, message);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return BlankResponse.global;
    }
}
