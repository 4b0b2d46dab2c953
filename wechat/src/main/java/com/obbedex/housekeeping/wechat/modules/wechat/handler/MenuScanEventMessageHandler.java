/*
 * Answers menu-scan events. Both methods reply with the event type plus "from_callback" for
 * recipient "gh_3c884a361561", and with the blank response otherwise.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuScanEventMessage;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class MenuScanEventMessageHandler extends MessageHandlerAdapter<MenuScanEventMessage> {

    /**
     * Casts only after the recipient matches. A message of another type with that recipient raises
     * ClassCastException, which is not caught here.
     */
    public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(((MenuScanEventMessage) message).getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }


    @Override
    public WeixinResponse doHandle0(MenuScanEventMessage message) {

        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(message.getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }
}
