/*
 * Answers location messages. For recipient "gh_3c884a361561", doHandle0 echoes the message type
 * plus "from_callback"; otherwise it gives the blank response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.LocationMessage;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class LocationMessageHandler extends MessageHandlerAdapter<LocationMessage> {

    /**
     * This two-argument doHandle returns the blank response for any input. It does not consult the
     * recipient or call doHandle0.
     */
    public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
        return BlankResponse.global;
    }

    @Override
    protected WeixinResponse doHandle0(LocationMessage locationMessage) {
        if (locationMessage.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(locationMessage.getMsgType() + "from_callback");
        }
        return BlankResponse.global;
    }
}
