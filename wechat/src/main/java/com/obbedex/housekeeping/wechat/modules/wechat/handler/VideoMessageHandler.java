/*
 * Answers video messages. For recipient "gh_3c884a361561" it replies with the message type plus
 * "from_callback"; otherwise it gives the blank response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.VideoMessage;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;

public class VideoMessageHandler extends MessageHandlerAdapter<VideoMessage> {

    @Override
    protected WeixinResponse doHandle0(VideoMessage message) {
        // No exception is caught here, so a null recipient throws out of this method.
        if (message.getToUserName().equals("gh_3c884a361561")) {
            return new TextResponse(message.getMsgType() + "from_callback");
        }
        return BlankResponse.global;
    }

}
