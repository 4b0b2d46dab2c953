/*
 * Answers menu events. Both the two-argument doHandle and doHandle0 reply with the event type plus
 * "from_callback" for recipient "gh_3c884a361561", and with the blank response otherwise.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuEventMessageHandler extends MessageHandlerAdapter<MenuEventMessage> {

    protected final static Logger logger = LoggerFactory.getLogger(MenuEventMessageHandler.class);

    @Inject
    IWechatService _wechatLogic;
    @Inject
    protected Injector _injector;

    /**
     * The cast runs only when the recipient matches. A message of another type then raises
     * ClassCastException, while any other recipient gets the blank response without a cast.
     */
    public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(((MenuEventMessage) message).getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }

    @Override
    public WeixinResponse doHandle0(MenuEventMessage message) {
        // Gives the same result as doHandle for the same message, without needing a cast.
        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(message.getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }
}
