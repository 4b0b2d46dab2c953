/*
 * Answers location events. For recipient "gh_3c884a361561" it replies with the event type plus
 * "from_callback"; otherwise it gives the blank response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.LocationEventMessage;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationEventMessageHandler extends MessageHandlerAdapter<LocationEventMessage> {
    private final Logger logger = LoggerFactory.getLogger(LocationEventMessageHandler.class);


    @Override
    public WeixinResponse doHandle0(LocationEventMessage message) {
        if (message.getToUserName().equals("gh_3c884a361561")) {
            // Uses the event type, not the message type. The two strings are joined with no
            // separator.
            return new TextResponse(message.getEventType() + "from_callback");
        }
        return BlankResponse.global;
    }

}
