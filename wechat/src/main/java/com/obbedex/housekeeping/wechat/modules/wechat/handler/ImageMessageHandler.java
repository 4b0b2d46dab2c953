/*
 * Answers image messages. When the recipient is "gh_3c884a361561", it replies with the message
 * type followed directly by "from_callback". Any other recipient gets the library's blank
 * response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.ImageMessage;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMessageHandler extends MessageHandlerAdapter<ImageMessage> {
    private final Logger logger = LoggerFactory.getLogger(ImageMessageHandler.class);

    @Inject
    IWechatService _wechatLogic;

    @Override
    public WeixinResponse doHandle0(ImageMessage message) {
        // Exceptions, such as a null recipient making equals throw, are printed and logged. The
        // method then falls through to the blank response.
        try {
            if (message.getToUserName().equals("gh_3c884a361561")) {
                return new TextResponse(message.getMsgType() + "from_callback");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return BlankResponse.global;
    }

}
