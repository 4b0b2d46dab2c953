/*
 * Answers menu-location events. For recipient "gh_3c884a361561" it replies with the event type
 * plus "from_callback"; otherwise it gives the blank response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuLocationEventMessage;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class MenuLocationEventMessageHandler extends MessageHandlerAdapter<MenuLocationEventMessage> {

    @Override
    public WeixinResponse doHandle0(MenuLocationEventMessage message) {
        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(message.getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }
}
