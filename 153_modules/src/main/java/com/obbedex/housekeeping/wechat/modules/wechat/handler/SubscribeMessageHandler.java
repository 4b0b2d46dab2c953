/*
 * Handles a WeChat subscribe event by fetching the follower's profile, telling the wechat service
 * about the subscription, then running a user update operation that stores the follower for the
 * organization of the component account. Every path ends in a reply. A single fixed recipient gets
 * a text echo. Any exception is logged together with the message as JSON and turned into a blank
 * reply, and a normal run also returns a blank reply.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.event.ScribeEventMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeMessageHandler extends MessageHandlerAdapter<ScribeEventMessage> {
    protected static final Logger logger = LoggerFactory.getLogger(SubscribeMessageHandler.class);
    @Inject
    IWechatService _wechatLogic;
    @Inject
    IOrgUser4WeixinService _shopUser4WeixinService;
    @Inject
    IShopService _shopService;
    @Inject
    IWeixinAccountService _wechatAccountService;
    @Inject
    ICorpInfoService _corpService;
    @Inject
    Injector _injector;

    public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
        try {
            // Messages to this one fixed recipient id get the message type plus a fixed suffix as
            // a text reply, and no subscription work is done. A null recipient throws here and
            // ends in the catch block.
            if (message.getToUserName().equals("gh_3c884a361561")) {
                return new TextResponse(message.getMsgType() + "from_callback");
            }
            // Casting through Object always compiles. If the message is not a ScribeEventMessage
            // at run time, the ClassCastException is caught below and a blank reply is returned.
            ScribeEventMessage scribeMessage = (ScribeEventMessage) (Object) message;
            String eventKey = scribeMessage.getEventKey();
            // Two values come from this account. Its weixinId, paired with the id from the request
            // token, selects the proxy. Its org id and org type are passed on to the update
            // operation.
            WeixinAccountEntity weixinAccountEntity = _wechatLogic.getComponentAccount(null);

            WeixinProxy weixinProxy = _wechatLogic.getMp(weixinAccountEntity.getWeixinId(), request.getAesToken().getWeixinId());
            // The subscribe flag in this fetched profile later decides whether the update
            // operation writes a record at all.
            User user = weixinProxy.getUser(scribeMessage.getFromUserName());
            String ticket = scribeMessage.getTicket();
            _wechatLogic.OnSubscribe(request.getAesToken().getWeixinId(), user, eventKey);

            WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_injector, request.getAesToken().getWeixinId(), user, ticket,
                    weixinAccountEntity.getOrgId(), weixinAccountEntity.getOrgType());
            // doIo runs here on the request thread. Its -1 failure result is not checked, so the
            // reply is blank either way.
            weixinUserOper.doIo();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // The second entry serializes the whole incoming message so the failing event can be
            // inspected.
            logger.error("{} -- {}", e.getMessage(), JSONUtil.obj2Json(message));
            return BlankResponse.global;
        }
        return BlankResponse.global;
    }

    @Override
    public WeixinResponse doHandle0(ScribeEventMessage message) {
        return BlankResponse.global;
    }
}
