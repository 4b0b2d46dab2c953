/*
 * Handles follow events. It resolves the account from the AES token, fetches the new follower's
 * profile, and calls OnSubscribe synchronously. It then queues three background jobs on the IO
 * operation service: an org user update, a member binding, and a WeChat user update. The reply is
 * a welcome text whose tilde count shows which path was taken: three tildes on success, one after
 * an exception.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.event.ScribeEventMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.business.wechat.modules.wechatuser.async.OrgUserUpdateOpreation;
import com.obbedex.business.wechat.modules.wechatuser.async.WeixinUserBindOrgOpreation;
import com.obbedex.business.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.business.wechat.service.common.GlobalServiceImpl;
import com.obbedex.walnut.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.walnut.basicservice.module.org.shop.service.IShopService;
import com.obbedex.walnut.basicservice.module.user.service.IBindOrgUser4WechatService;
import com.obbedex.walnut.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;
import com.obbedex.walnut.basicservice.module.wechat.service.IWeixinAccountService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeMessageHandler extends
        MessageHandlerAdapter<ScribeEventMessage> {
    protected final static Logger logger = LoggerFactory
            .getLogger(SubscribeMessageHandler.class);

    @Inject
    IWechatLogic _wechatLogic;
    @Inject
    IWeixinUserService _weixinUserService;
    @Inject
    IOrgUser4WeixinService _shopUser4WeixinService;
    @Inject
    IShopService _shopService;

    /**
     * 会员绑定门店
     */
    @Inject
    IBindOrgUser4WechatService _orgUser4BindService;
    @Inject
    IWeixinAccountService _wechatAccountService;
    @Inject
    ICorpInfoService _corpService;

    @Override
    public WeixinResponse doHandle0(WeixinRequest request,
                                    ScribeEventMessage message) {
        try {
            // The event key and the ticket are read from the message up front and passed on: the
            // key to OnSubscribe, and the ticket to the org update and binding jobs.
            String eventKey = message.getEventKey();

            WeixinProxy weixinProxy = _wechatLogic.getMp(request.getAesToken().getWeixinId());
            User user = weixinProxy.getUser(message.getFromUserName());

            String ticket = message.getTicket();
            // Runs before any job is queued, so if it throws, no background work is started and
            // the reply is the one-tilde text.
            _wechatLogic.OnSubscribe(request.getAesToken().getWeixinId(), user, eventKey);

            //异步处理用户信息
            OrgUserUpdateOpreation shopUserUpdate = new OrgUserUpdateOpreation(_weixinUserService, _shopUser4WeixinService, _shopService,
                    _wechatAccountService, _corpService, user, ticket, null, request.getAesToken().getWeixinId());
            // The org user update receives the follower and the ticket, plus a null argument, with
            // the account id last.
            GlobalServiceImpl.getIoOperationService().execute(shopUserUpdate);

            //异步处理会员注册
            WeixinUserBindOrgOpreation orgOper = new WeixinUserBindOrgOpreation(_orgUser4BindService, _shopService,
                    request.getAesToken().getWeixinId(), user, ticket);
            GlobalServiceImpl.getIoOperationService().execute(orgOper);


            //异步处理用户信息
            WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_wechatLogic, _weixinUserService, request.getAesToken().getWeixinId(), user);
            GlobalServiceImpl.getIoOperationService().execute(weixinUserOper);

            return new TextResponse("欢迎关注～～～");

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        // Reached only after a logged exception; any jobs queued before the failure are not undone
        // here.
        return new TextResponse("欢迎关注～");
    }

}
