/*
 * Handles subscribe events in the two-argument doHandle. For recipient "gh_3c884a361561" it echoes
 * the message type plus "from_callback". For any other recipient it loads the component account
 * and gets a proxy for the subscribed account. It then fetches the subscriber's profile, reports
 * the subscription to the service, and runs a user-update operation with the scan ticket and the
 * account's org id and type. doHandle0 returns the blank response for any event.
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

    protected final static Logger logger = LoggerFactory.getLogger(SubscribeMessageHandler.class);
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
            if (message.getToUserName().equals("gh_3c884a361561")) {
                return new TextResponse(message.getMsgType() + "from_callback");
            } else {
                // The cast assumes only ScribeEventMessage instances reach this branch. Any other
                // type throws, which is caught and gives the blank response.
                ScribeEventMessage scribeEvent = (ScribeEventMessage) message;
                String eventKey = scribeEvent.getEventKey();
                // The component account returned for a null argument supplies both the proxy
                // lookup key and the org id and type used further down.
                WeixinAccountEntity weixinAccountEntity = _wechatLogic.getComponentAccount(null);
                // 公众号服务接口
                WeixinProxy weixinProxy = _wechatLogic.getMp(weixinAccountEntity.getWeixinId(),
                        request.getAesToken().getWeixinId());
                // Fetches the profile of the sending user. A failure here skips both OnSubscribe
                // and the update operation.
                User weixinUser = weixinProxy.getUser(scribeEvent.getFromUserName());

                String ticket = scribeEvent.getTicket();
                // OnSubscribe runs before the update operation, and both run before the welcome
                // reply. If either throws, the welcome reply is replaced by the blank response.
                _wechatLogic.OnSubscribe(request.getAesToken().getWeixinId(), weixinUser, eventKey);
                // The same account id from the AES token is passed again, along with the fetched
                // user, the event's ticket and the component account's org fields.
                WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_injector,
                        request.getAesToken().getWeixinId(), weixinUser, ticket, weixinAccountEntity.getOrgId(),
                        weixinAccountEntity.getOrgType());
                weixinUserOper.doIo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // Logs the incoming message as JSON along with the error.
            logger.error("{} -- {}", e.getMessage(), JSONUtil.obj2Json(message));
            return BlankResponse.global;
        }

        // Reached only for recipients other than the fixed id, and only after every step above has
        // completed without an exception.
        return new TextResponse("欢迎关注～～～");
    }

    @Override
    public WeixinResponse doHandle0(ScribeEventMessage scribeEvent) {

        return BlankResponse.global;

    }

}
