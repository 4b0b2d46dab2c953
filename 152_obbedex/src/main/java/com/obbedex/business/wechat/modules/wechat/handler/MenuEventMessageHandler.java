/*
 * Handles menu click events. After logging the event, it resolves the account from the AES token,
 * fetches the clicking user's profile, and queues an asynchronous profile update on the shared IO
 * operation service. It then lets eventCmdExcute produce the reply. Because the update is
 * submitted before the command runs, it is queued whatever the command returns; a failure in getMp
 * or getUser stops both.
 */
package com.obbedex.business.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.obbedex.business.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.business.wechat.service.common.GlobalServiceImpl;
import com.obbedex.walnut.basicservice.module.user.service.IWeixinUserService;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuEventMessageHandler extends
        MessageHandlerAdapter<MenuEventMessage> {
    protected final static Logger logger = LoggerFactory
            .getLogger(MenuEventMessageHandler.class);


    @Inject
    IWechatLogic _wechatLogic;

    @Inject
    IWeixinUserService _weixinUserService;

    @Override
    public WeixinResponse doHandle0(WeixinRequest request,
                                    MenuEventMessage message) {
        logger.info(message.toString());
        try {
            WeixinProxy weixinProxy = _wechatLogic.getMp(request.getAesToken().getWeixinId());
            User user = weixinProxy.getUser(message.getFromUserName());
            //异步处理用户信息
            WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_wechatLogic, _weixinUserService, request.getAesToken().getWeixinId(), user);
            GlobalServiceImpl.getIoOperationService().execute(weixinUserOper);
            // A null result means the command has no reply of its own, so the handler falls back
            // to the empty response below, as it also does after any exception.
            WeixinResponse response = _wechatLogic.eventCmdExcute(request, message);
            if (response != null) {
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return BlankResponse.global;
    }

}
